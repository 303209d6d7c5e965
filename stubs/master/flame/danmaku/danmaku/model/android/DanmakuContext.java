// Stand-in for the barrage library (master.flame.danmaku): the settings a barrage view is prepared with.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

public class DanmakuContext {
	public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
	public int danmakuStyle;
	public float danmakuStyleValue;
	public boolean duplicateMergingEnabled;
	/** Above 1 the danmakus cross faster. */
	public float scrollSpeedFactor = 1;
	public float scaleTextSize = 1;
	public BaseCacheStuffer cacheStuffer;
	public BaseCacheStuffer.Proxy cacheStufferProxy;
	/** Lines per danmaku type. */
	public Map<Integer, Integer> maximumLines;
	/** Kept; the view never lets danmakus overlap. */
	public Map<Integer, Boolean> overlappingPrevented;

	public static DanmakuContext create() {
		return new DanmakuContext();
	}

	/**
	 * Only stores the style and one value in this stub, and the view reads neither; the library's
	 * version takes float varargs and passes the style to its displayer.
	 */
	public DanmakuContext setDanmakuStyle(int style, float value) {
		danmakuStyle = style;
		danmakuStyleValue = value;
		return this;
	}

	public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
		duplicateMergingEnabled = enabled;
		return this;
	}

	public DanmakuContext setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuContext setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
		cacheStuffer = stuffer;
		cacheStufferProxy = proxy;
		return this;
	}

	public DanmakuContext setMaximumLines(Map<Integer, Integer> lines) {
		maximumLines = lines;
		return this;
	}

	public DanmakuContext preventOverlapping(Map<Integer, Boolean> prevented) {
		overlappingPrevented = prevented;
		return this;
	}
}
