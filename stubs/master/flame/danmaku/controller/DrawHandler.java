// Stand-in for the barrage library (master.flame.danmaku): holds the barrage view's Callback.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		/** Called by prepare() when the view is ready to start. */
		void prepared();

		/** Called on each frame while the view runs and is shown. */
		void updateTimer(DanmakuTimer timer);

		/** Not called by this stand-in: a barrage here has no end. */
		void drawingFinished();
	}
}
