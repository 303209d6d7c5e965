// Stand-in for the barrage library (master.flame.danmaku): the barrage view's clock, passed to Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
	public long currMillisecond;
}
