// Stand-in for the barrage library (master.flame.danmaku): makes danmakus (DanmakuContext.mDanmakuFactory).
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	/** A new danmaku, or null for a type this stand-in does not draw (it draws TYPE_SCROLL_RL only). */
	public BaseDanmaku createDanmaku(int type) {
		// Unlike the library, which also makes types 4 to 7.
		if (type != BaseDanmaku.TYPE_SCROLL_RL)
			return null;
		return new BaseDanmaku(type);
	}
}
