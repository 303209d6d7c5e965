// Stand-in for the barrage library (master.flame.danmaku): one danmaku, made by DanmakuFactory.createDanmaku.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	/** Scrolls from the right edge to the left. */
	public static final int TYPE_SCROLL_RL = 1;

	public final int type;
	public CharSequence text;
	/** Pixels around the text. */
	public int padding;
	public int priority;
	public boolean isLive;
	/** When to show it, in the view's clock (milliseconds). */
	public long time;
	/** Pixels. */
	public float textSize;
	public int textColor;
	public int textShadowColor;

	public BaseDanmaku(int type) {
		this.type = type;
	}
}
