// Stand-in for the barrage library (master.flame.danmaku): the screen a barrage is drawn on.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	int DANMAKU_STYLE_STROKEN = 1;

	float getDensity();
}
