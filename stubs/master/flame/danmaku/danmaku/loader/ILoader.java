// Stand-in for the barrage library (master.flame.danmaku): reads a danmaku file for a parser.
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
	void load(InputStream stream) throws IllegalDataException;

	IDataSource<?> getDataSource();
}
