/*
 * Image button used as a hold-to-record control. Pressing down switches to recording, reports the
 * start time to the listener and starts a background thread that every 200 ms grows the sweep by
 * 1.2 degrees and asks for a redraw. Releasing or cancelling returns to idle, zeroes the sweep,
 * reports the hold in whole seconds and shows a tip for short holds. onDraw paints a thin grey
 * circle and, over it, an arc from the top whose sweep is the current progress.
 */
package com.prirara.application.lazytask.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.prirara.application.lazytask.R;
import com.prirara.application.lazytask.util.MyLog;

/**
 * 录音按钮，按住时绘制扫描进度
 */
@SuppressLint("NewApi")
public class SpeechButton extends ImageButton {

	private final int DEFAULT_CIRCLECOLOR = Color.parseColor("#cccccc");

	private final int DEFAULT_STROKEWIDTH = 1;

	private int strokeWidth;// 外边圆的宽度

	private int progressStrokeWidth;// 扫描线的宽度

	private int centerX;// 外边的圆心X轴

	private int centerY;// 外边的圆心Y轴

	private int outerRadius;// 外边圆的半径

	private int circleColor;// 圆的颜色

	private int progressColor;// 扫描线的颜色

	private Paint circlePaint;// 画外边圆的paint

	private Paint progressPaint;// 画扫描线的paint

	/**
	 * Sweep in degrees for drawArc; at 1.2 per 200 ms it reaches a full 360 after 60 seconds.
	 */
	private float progress = 0;// 扫描线的弧度

	private float animationProgress;// 动画里 扫描线的弧度

	private ObjectAnimator progressAnimator;// 画扫描线的动画

	private TimeTask mTimeTask;// 记录时间的线程

	private long startTime;

	private long stopTime;

	long timeCount;

	private OnRecordListener mOnRecordListener;

	/**
	 * Button状态:
	 * <ul>
	 * <li><code>{@link #STATE_IDLE}</code></li>
	 * <li><code>{@link #STATE_RECORDING}</code></li>
	 * </ul>
	 */
	private int state;														

	private static final int STATE_IDLE = 0x0;

	private static final int STATE_RECORDING = 0x1;

	public SpeechButton(Context context) {
		super(context);
		strokeWidth = DEFAULT_STROKEWIDTH;
		// The scan arc is eight times the outline width, 8 px with the default of 1.
		progressStrokeWidth = strokeWidth * 8;
		state = STATE_IDLE;
		init();
	}

	public SpeechButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = DEFAULT_STROKEWIDTH;
		progressStrokeWidth = strokeWidth * 8;
		state = STATE_IDLE;
		init();
	}

	public SpeechButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokeWidth = DEFAULT_STROKEWIDTH;
		progressStrokeWidth = strokeWidth * 8;
		state = STATE_IDLE;
		init();
	}

	/**
	 * 初始化属性
	 */
	private void init() {
		setFocusable(true);

		setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setClickable(true);																							
		circleColor = DEFAULT_CIRCLECOLOR;
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(circleColor);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(strokeWidth * 2);

		progressColor = Color.parseColor("#d0d0d0");
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressStrokeWidth);
	}

	/**
	 * 设置外边扫描进度
	 * 
	 * @param progress
	 */
	public void setProgress(float progress) {
		this.progress = progress;
	}

	public void setOnRecordListener(OnRecordListener l) {
		this.mOnRecordListener = l;
	}

	public void reset() {
		progress = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);// 边框

		// The bounds are inset by the scan stroke on every side; -90 starts the arc at twelve
		// o'clock and a positive sweep runs clockwise.
		canvas.drawArc(new RectF(progressStrokeWidth, progressStrokeWidth,
				getWidth() - progressStrokeWidth, getHeight()
						- progressStrokeWidth), -90, progress, false,
				progressPaint);// 绘制扇形
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;
		// Example: a 100 by 100 view gives 50 - 8 - 1 = 41 px, while the arc's path sits at radius
		// 42.
		outerRadius = (Math.min(w, h) / 2) - progressStrokeWidth - strokeWidth;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (state == STATE_IDLE) {
				state = STATE_RECORDING;																									
			}
			// A new thread starts on every down event and loops until state leaves
			// STATE_RECORDING.
			startTime = System.currentTimeMillis();
			MyLog.v("开始--" + startTime);
			mTimeTask = new TimeTask();
			mTimeTask.start();
			MyLog.v("监听到按下");
			if (mOnRecordListener != null) {
				mOnRecordListener.onStart(startTime);
			}

			break;
		// A cancelled press (e.g. a parent takes the gesture) ends the recording as a release does.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Going idle first ends the thread's loop after its current sleep; progress is zeroed
			// so the redraw below shows no arc.
			state = STATE_IDLE;
			MyLog.v("progress====" + progress);
			progress = 0;
			stopTime = System.currentTimeMillis();
			MyLog.v("结束--" + stopTime);
			// Integer division truncates: a 2.9 s hold gives 2.
			timeCount = (stopTime - startTime) / 1000;
			MyLog.v("录制时间---" + timeCount);

			if (mOnRecordListener != null) {
				mOnRecordListener.onFinish(timeCount);
			}
			// Only the reference is dropped; the thread ends by itself on seeing the idle state.
			mTimeTask = null;
			postInvalidate();
			MyLog.v("监听到抬起");
			// Counts of 0, 1 or 2, that is holds under three seconds, show the tip.
			if (timeCount <= 2) {
				Toast.makeText(getContext(), R.string.str_home_record_tips,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Because the view is clickable, the superclass consumes ACTION_DOWN, which keeps the
		// later up or cancel events arriving here.
		return super.onTouchEvent(event);
	}

	/**
	 * 录制期间推进扫描进度
	 */
	private class TimeTask extends Thread {

		@Override
		public synchronized void run() {
			super.run();
			while (state == STATE_RECORDING) {
				try {
					TimeTask.sleep(200);
					// Checked again after the sleep so a release during the 200 ms wait adds no
					// further step.
					if (state == STATE_RECORDING) {
						progress = progress + 1.2f;
						// postInvalidate is used because this runs off the UI thread.
						postInvalidate();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * onStart gets the press time in epoch milliseconds; onFinish gets the hold length in whole
	 * seconds.
	 */
	public interface OnRecordListener {
		public void onStart(long startTime);

		public void onFinish(long timeCount);
	}
}
