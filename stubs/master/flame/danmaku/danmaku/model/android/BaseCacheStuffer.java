// Stand-in for the barrage library (master.flame.danmaku): how danmaku text is drawn, and the Proxy told about each danmaku drawn.
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

	public static abstract class Proxy {
		/** Called when the danmaku comes on screen. */
		public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

		/** Called when the danmaku has left the screen or the view is released. */
		public abstract void releaseResource(BaseDanmaku danmaku);
	}
}
