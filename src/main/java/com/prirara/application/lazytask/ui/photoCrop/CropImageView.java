/*
 * Draws an image scaled to fit and centred, dims everything outside a crop frame, and lets the
 * user drag or resize that frame. setDrawable() and onSizeChanged() both run layoutRects(). The
 * rects stay empty until there is both a drawable and a nonzero size, and while they are empty,
 * drawing and touch are turned off. ACTION_DOWN decides whether a gesture moves or scales.
 * getCropImage() renders the current frame into a bitmap of the requested output size.
 */
package com.prirara.application.lazytask.ui.photoCrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪控件：图片居中完整显示，其上一个宽高比固定的裁剪框。
 * 拖动框内移动裁剪框，拖动右下角缩放裁剪框，框始终在图片范围内。
 */
public class CropImageView extends View {

	private Drawable mDrawable;
	private int mCropWidth;// 输出宽度，也是裁剪框的宽高比
	private int mCropHeight;

	private final Rect mImageRect = new Rect();// 图片在控件中的位置
	private final RectF mFrameRect = new RectF();// 裁剪框

	private static final int MODE_NONE = 0, MODE_MOVE = 1, MODE_SCALE = 2;
	private int mMode = MODE_NONE;
	private float mLastX, mLastY;

	private final float mHandleSize;// 右下角拖动区域
	private final float mMinFrameSize;// 裁剪框最小边长

	private final Paint mShadowPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHandleSize = 24 * density;
		mMinFrameSize = 48 * density;
		mShadowPaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * density);
		mHandlePaint.setColor(Color.WHITE);
	}

	/**
	 * @param drawable 待裁剪的图片
	 * @param cropWidth 输出宽度(像素)
	 * @param cropHeight 输出高度(像素)，两者之比即裁剪框的宽高比
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCropWidth = cropWidth;
		mCropHeight = cropHeight;
		// Laying out with the current size covers a drawable that is set after layout. If the view
		// has not been measured yet, onSizeChanged repeats the layout later.
		layoutRects(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutRects(w, h);
	}

	/**
	 * 按控件大小居中放置图片，裁剪框取图片内能放下的最大框，居中
	 */
	private void layoutRects(int w, int h) {
		mImageRect.setEmpty();
		mFrameRect.setEmpty();
		if (mDrawable == null || w == 0 || h == 0) {
			return;
		}
		int dw = mDrawable.getIntrinsicWidth();
		int dh = mDrawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {// 图片解析失败时没有尺寸
			return;
		}
		// Worked case: a 1080x1920 view and a 2000x1000 image give a scale of 0.54 and an image
		// rect of (0,690)-(1080,1230). For a 300x300 output the frame starts 1080 tall, is cut to
		// 540x540, and is centred at (540,960).
		float scale = Math.min((float) w / dw, (float) h / dh);
		int iw = Math.round(dw * scale);
		int ih = Math.round(dh * scale);
		mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
		// The drawable's bounds are in view coordinates, and both onDraw and getCropImage depend
		// on that.
		mDrawable.setBounds(mImageRect);

		float ratio = (float) mCropHeight / mCropWidth;
		float fw = iw;
		float fh = fw * ratio;
		if (fh > ih) {
			fh = ih;
			fw = fh / ratio;
		}
		mFrameRect.set(mImageRect.centerX() - fw / 2, mImageRect.centerY() - fh / 2,
				mImageRect.centerX() + fw / 2, mImageRect.centerY() + fh / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImageRect.isEmpty()) {
			return;
		}
		mDrawable.draw(canvas);
		// 裁剪框外加暗色遮罩
		canvas.drawRect(0, 0, getWidth(), mFrameRect.top, mShadowPaint);
		canvas.drawRect(0, mFrameRect.bottom, getWidth(), getHeight(), mShadowPaint);
		canvas.drawRect(0, mFrameRect.top, mFrameRect.left, mFrameRect.bottom, mShadowPaint);
		canvas.drawRect(mFrameRect.right, mFrameRect.top, getWidth(), mFrameRect.bottom, mShadowPaint);
		canvas.drawRect(mFrameRect, mFramePaint);
		canvas.drawCircle(mFrameRect.right, mFrameRect.bottom, mHandleSize / 3, mHandlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mFrameRect.isEmpty()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The corner handle is tested before the frame interior. So a touch within mHandleSize
			// of the bottom-right corner always scales, whether it lands inside or outside the
			// frame.
			if (Math.abs(x - mFrameRect.right) < mHandleSize && Math.abs(y - mFrameRect.bottom) < mHandleSize) {
				mMode = MODE_SCALE;
			} else if (mFrameRect.contains(x, y)) {
				mMode = MODE_MOVE;
			} else {
				mMode = MODE_NONE;
			}
			mLastX = x;
			mLastY = y;
			// Returning false for a touch outside the frame declines the gesture, so its later
			// events do not reach this view.
			return mMode != MODE_NONE;
		case MotionEvent.ACTION_MOVE:
			if (mMode == MODE_MOVE) {
				moveFrame(x - mLastX, y - mLastY);
			} else if (mMode == MODE_SCALE) {
				// Scaling takes the finger's absolute x distance from the frame's left edge as the
				// new width and ignores vertical movement.
				scaleFrame(x - mFrameRect.left);
			}
			mLastX = x;
			mLastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMode = MODE_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 平移裁剪框，不超出图片 */
	private void moveFrame(float dx, float dy) {
		// Clamps each delta to the room left on that side. For example, with the frame's left at
		// 270 and the image's left at 0, a dx of -300 becomes -270, which stops the frame flush
		// with the image edge.
		dx = Math.max(mImageRect.left - mFrameRect.left, Math.min(dx, mImageRect.right - mFrameRect.right));
		dy = Math.max(mImageRect.top - mFrameRect.top, Math.min(dy, mImageRect.bottom - mFrameRect.bottom));
		mFrameRect.offset(dx, dy);
	}

	/** 以左上角为定点按宽度缩放裁剪框，保持宽高比，不超出图片 */
	private void scaleFrame(float width) {
		float ratio = (float) mCropHeight / mCropWidth;
		// The width is limited by the room to the right and by the room below divided by the
		// ratio. With the frame at (270,690) in the worked case and a ratio of 1, that is
		// min(810,540)=540.
		float maxWidth = Math.min(mImageRect.right - mFrameRect.left,
				(mImageRect.bottom - mFrameRect.top) / ratio);
		// When less room remains than mMinFrameSize, the minimum shrinks to the width that fits,
		// so the frame never leaves the image.
		float minWidth = Math.min(mMinFrameSize, maxWidth);
		width = Math.max(minWidth, Math.min(width, maxWidth));
		mFrameRect.right = mFrameRect.left + width;
		mFrameRect.bottom = mFrameRect.top + width * ratio;
	}

	/**
	 * 取裁剪框内的图片，缩放到 setDrawable 给出的输出尺寸。
	 * 按原图像素绘制，返回的是新 Bitmap，不引用原图。
	 */
	public Bitmap getCropImage() {
		Bitmap bitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
		if (!mFrameRect.isEmpty()) {
			Canvas canvas = new Canvas(bitmap);
			// Each drawn point is shifted first and then scaled, so the frame's top-left maps to
			// (0,0) and its far corner to (mCropWidth, mCropHeight).
			canvas.scale(mCropWidth / mFrameRect.width(), mCropHeight / mFrameRect.height());
			canvas.translate(-mFrameRect.left, -mFrameRect.top);
			mDrawable.draw(canvas);
		}
		return bitmap;
	}
}
