// Stand-in for the barrage library (master.flame.danmaku): a loader could not read its stream.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

	public IllegalDataException(Throwable cause) {
		super(cause);
	}
}
