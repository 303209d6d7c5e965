// Stand-in for the barrage library (master.flame.danmaku): what the activity asks of the barrage view.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
	void setCallback(DrawHandler.Callback callback);

	/** Takes the parser's danmakus and the context's settings, then calls the callback's prepared(). */
	void prepare(BaseDanmakuParser parser, DanmakuContext context);

	boolean isPrepared();

	/** Starts the clock at 0; danmakus show when the clock reaches their time. */
	void start();

	void pause();

	boolean isPaused();

	void resume();

	/** Stops the clock and drops every danmaku. */
	void release();

	void show();

	void hide();

	void showFPS(boolean show);

	void enableDanmakuDrawingCache(boolean enable);

	/** The clock in milliseconds since start(), not counting pauses; any thread. */
	long getCurrentTime();

	/** Any thread. */
	void addDanmaku(BaseDanmaku item);

	void setVisibility(int visibility);
}
