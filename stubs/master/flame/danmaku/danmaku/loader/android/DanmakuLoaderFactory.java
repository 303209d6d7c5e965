// Stand-in for the barrage library (master.flame.danmaku): gives the loader for a danmaku file format.
package master.flame.danmaku.danmaku.loader.android;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {
	public static final String TAG_BILI = "bili";

	/** The loader for tag, or null for a format this stand-in does not know. */
	public static ILoader create(String tag) {
		// An "acfun" tag also gives null here, unlike the library, which returns its AcFun loader.
		if (!TAG_BILI.equals(tag))
			return null;
		return new ILoader() {
			private IDataSource<InputStream> dataSource;

			@Override
			public void load(InputStream stream) throws IllegalDataException {
				final byte[] bytes;
				try {
					bytes = stream.readAllBytes();
				} catch (IOException e) {
					throw new IllegalDataException(e);
				}
				dataSource = new IDataSource<InputStream>() {
					@Override
					public InputStream data() {
						return new ByteArrayInputStream(bytes);
					}
				};
			}

			@Override
			public IDataSource<?> getDataSource() {
				return dataSource;
			}
		};
	}
}
