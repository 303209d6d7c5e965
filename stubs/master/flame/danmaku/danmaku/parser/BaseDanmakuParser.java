// Stand-in for the barrage library (master.flame.danmaku): reads the danmakus a barrage view starts with.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
	protected IDataSource<?> mDataSource;
	private IDisplayer mDisplayer;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	protected abstract Danmakus parse();

	/** Set by the view's prepare(). */
	public IDisplayer getDisplayer() {
		return mDisplayer;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer displayer) {
		mDisplayer = displayer;
		return this;
	}

	/** Called by the view's prepare(). */
	public Danmakus getDanmakus() {
		// Parses again on each call; the library keeps its first result.
		return parse();
	}
}
