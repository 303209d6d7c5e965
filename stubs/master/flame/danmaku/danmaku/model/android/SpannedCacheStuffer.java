// Stand-in for the barrage library (master.flame.danmaku): text with spans (ImageSpan); the view draws every danmaku through an android.text.Layout, which draws spans.
package master.flame.danmaku.danmaku.model.android;

public class SpannedCacheStuffer extends BaseCacheStuffer {
}
