/*
 * Draws the image as usual, then clears every pixel outside a centred circle whose diameter is the
 * shorter side, so any picture shows as a round avatar.
 */
package com.prirara.application.lazytask.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像，图片内容裁成居中的圆
 */
public class BezelImageView extends ImageView {

	private Paint maskPaint;// 擦除圆外部分的paint
	private Path maskPath;// 圆以外的区域

	public BezelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT leaves destination pixels transparent wherever the mask paint draws.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		maskPath = new Path();
		// Inverse fill makes drawing the circle path paint everything outside it.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		maskPath.reset();
		// For a 100x60 view the circle sits at (50, 30) with radius 30.
		maskPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 在单独图层上画图片，再擦掉圆以外的像素
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saveCount);
	}
}
