// Stand-in for the barrage library (master.flame.danmaku): reads a bilibili comment XML file (<d p="seconds,type,size,colour,...">text</d>).
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuFactory;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {
	private final DanmakuFactory factory = new DanmakuFactory();

	@Override
	protected Danmakus parse() {
		Danmakus danmakus = new Danmakus();
		if (mDataSource == null)
			return danmakus;
		try {
			XmlPullParser xml = Xml.newPullParser();
			xml.setInput((InputStream) mDataSource.data(), "UTF-8");
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event != XmlPullParser.START_TAG || !"d".equals(xml.getName()))
					continue;
				String[] p = xml.getAttributeValue(null, "p").split(",");
				BaseDanmaku danmaku = factory.createDanmaku(Integer.parseInt(p[1]));
				if (danmaku == null)
					continue;
				danmaku.time = (long) (Float.parseFloat(p[0]) * 1000);
				// The size is used unscaled in this stub; the library's parser multiplies it by
				// the displayer's density minus 0.6, so sizes differ.
				danmaku.textSize = Float.parseFloat(p[2]);
				danmaku.textColor = (int) Long.parseLong(p[3]) | 0xFF000000;
				danmaku.text = xml.nextText();
				danmakus.addItem(danmaku);
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return danmakus;
	}
}
