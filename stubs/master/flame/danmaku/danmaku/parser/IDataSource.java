// Stand-in for the barrage library (master.flame.danmaku): what a loader read, for a parser.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
	T data();
}
