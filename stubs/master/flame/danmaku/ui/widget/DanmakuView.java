// Stand-in for the barrage library (master.flame.danmaku): a view that keeps the danmakus added and draws their text moving right to left.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
	/** Milliseconds a danmaku takes to cross the view at scroll speed factor 1. */
	private static final long DURATION = 4000;
	private static final long FRAME = 16;

	/** A danmaku on screen: it entered at the right edge at time start, on the line whose top is top. */
	private static class Shown {
		BaseDanmaku danmaku;
		StaticLayout layout;
		int width, height, top;
		long start;

		float x(long now, int viewWidth, float duration) {
			return viewWidth - (now - start) * (viewWidth + width) / duration;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			timer.currMillisecond = getCurrentTime();
			if (callback != null)
				callback.updateTimer(timer);
			invalidate();
			handler.postDelayed(this, FRAME);
		}
	};
	private final DanmakuTimer timer = new DanmakuTimer();
	/** Added and not yet on screen; addDanmaku may come from any thread, so guarded by itself. */
	private final List<BaseDanmaku> waiting = new ArrayList<BaseDanmaku>();
	/** On screen (main thread only). */
	private final List<Shown> shown = new ArrayList<Shown>();
	/** The last danmaku put on each line, top line first (main thread only). */
	private final List<Shown> lines = new ArrayList<Shown>();
	private final Paint fpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawHandler.Callback callback;
	private DanmakuContext config;
	private volatile boolean prepared, started, paused, visible = true;
	/** While running the clock is uptimeMillis() - base; otherwise it stands at stoppedAt. */
	private volatile long base, stoppedAt;
	private boolean showFps;
	private long lastFrame;

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(DrawHandler.Callback callback) {
		this.callback = callback;
	}

	@Override
	public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
		config = context;
		final float density = getResources().getDisplayMetrics().density;
		parser.setDisplayer(new IDisplayer() {
			@Override
			public float getDensity() {
				return density;
			}
		});
		for (BaseDanmaku danmaku : parser.getDanmakus().getItems())
			addDanmaku(danmaku);
		prepared = true;
		// prepared() is called at once, on the caller's thread. The library calls it later, from
		// its drawing thread.
		if (callback != null)
			callback.prepared();
	}

	@Override
	public boolean isPrepared() {
		return prepared;
	}

	@Override
	public void start() {
		stoppedAt = 0;
		base = SystemClock.uptimeMillis();
		paused = false;
		started = true;
		tick();
	}

	@Override
	public void pause() {
		if (!started || paused)
			return;
		stoppedAt = getCurrentTime();
		paused = true;
		tick();
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public void resume() {
		if (!paused)
			return;
		base = SystemClock.uptimeMillis() - stoppedAt;
		paused = false;
		tick();
	}

	@Override
	public void release() {
		stoppedAt = getCurrentTime();
		started = false;
		prepared = false;
		handler.removeCallbacksAndMessages(null);
		synchronized (waiting) {
			waiting.clear();
		}
		for (Shown s : shown)
			released(s.danmaku);
		shown.clear();
		lines.clear();
		callback = null;
		invalidate();
	}

	@Override
	public void show() {
		visible = true;
		tick();
	}

	@Override
	public void hide() {
		visible = false;
		tick();
		invalidate();
	}

	@Override
	public void showFPS(boolean show) {
		showFps = show;
	}

	@Override
	public void enableDanmakuDrawingCache(boolean enable) {
		setDrawingCacheEnabled(enable);
	}

	@Override
	public long getCurrentTime() {
		return started && !paused ? SystemClock.uptimeMillis() - base : stoppedAt;
	}

	@Override
	public void addDanmaku(BaseDanmaku item) {
		synchronized (waiting) {
			dropLate(getCurrentTime());
			waiting.add(item);
		}
	}

	/** Frames run while started, not paused and shown. */
	private void tick() {
		handler.removeCallbacks(frame);
		if (started && !paused && visible)
			handler.post(frame);
	}

	private float duration() {
		return DURATION / config.scrollSpeedFactor;
	}

	/** Drops the waiting danmakus whose time to cross the view has passed unseen (caller holds waiting). */
	private void dropLate(long now) {
		for (Iterator<BaseDanmaku> it = waiting.iterator(); it.hasNext();)
			if (now - it.next().time > duration())
				it.remove();
	}

	private void released(BaseDanmaku danmaku) {
		if (config.cacheStufferProxy != null)
			config.cacheStufferProxy.releaseResource(danmaku);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!visible || config == null)
			return;
		long now = getCurrentTime();
		int width = getWidth();
		float duration = duration();
		for (Iterator<Shown> it = shown.iterator(); it.hasNext();) {
			Shown s = it.next();
			if (s.x(now, width, duration) + s.width < 0) {
				it.remove();
				released(s.danmaku);
			}
		}
		synchronized (waiting) {
			dropLate(now);
			for (Iterator<BaseDanmaku> it = waiting.iterator(); it.hasNext();) {
				BaseDanmaku danmaku = it.next();
				if (danmaku.time > now)
					continue;
				Shown s = place(danmaku, now, width, duration);
				if (s == null)
					continue;
				it.remove();
				shown.add(s);
				if (config.cacheStufferProxy != null)
					config.cacheStufferProxy.prepareDrawing(danmaku, false);
			}
		}
		for (Shown s : shown) {
			canvas.save();
			canvas.translate(s.x(now, width, duration) + s.danmaku.padding, s.top + s.danmaku.padding);
			s.layout.draw(canvas);
			canvas.restore();
		}
		if (showFps) {
			long t = SystemClock.uptimeMillis();
			if (lastFrame > 0 && t > lastFrame)
				canvas.drawText("FPS " + 1000 / (t - lastFrame), 10, getHeight() - 10, fpsPaint);
			lastFrame = t;
		}
	}

	/**
	 * Puts the danmaku on the first line whose last danmaku has fully come in, or on a new line
	 * below while the view's height and the context's maximum lines allow; null when none has room.
	 */
	private Shown place(BaseDanmaku danmaku, long now, int width, float duration) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(danmaku.textSize * config.scaleTextSize);
		paint.setColor(danmaku.textColor);
		int textWidth = (int) Math.ceil(Layout.getDesiredWidth(danmaku.text, paint));
		Shown s = new Shown();
		s.danmaku = danmaku;
		s.layout = StaticLayout.Builder.obtain(danmaku.text, 0, danmaku.text.length(), paint, textWidth).build();
		s.width = textWidth + 2 * danmaku.padding;
		s.height = s.layout.getHeight() + 2 * danmaku.padding;
		s.start = now;
		for (int i = 0; i < lines.size(); i++) {
			Shown last = lines.get(i);
			if (last.x(now, width, duration) + last.width <= width) {
				s.top = last.top;
				lines.set(i, s);
				return s;
			}
		}
		Integer max = config.maximumLines == null ? null : config.maximumLines.get(danmaku.type);
		if (max != null && lines.size() >= max)
			return null;
		if (!lines.isEmpty()) {
			Shown above = lines.get(lines.size() - 1);
			s.top = above.top + above.height;
			if (s.top + s.height > getHeight())
				return null;
		}
		lines.add(s);
		return s;
	}
}
