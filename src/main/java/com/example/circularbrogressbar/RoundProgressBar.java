/*
 * setProgress clamps the value, stores it in a volatile field and posts an invalidation, so it can
 * be called off the UI thread. onDraw reads that field and redraws the ring, the arc and the label
 * with one shared Paint.
 */
package com.example.circularbrogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上画出进度弧，中间显示百分比。setProgress可在后台线程调用。
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private volatile int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Out-of-range values are clamped: -5 draws 0%, and 150 draws 100%.
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(2f, getWidth() / 10f);
		// For a 200x200 view: stroke 20 and r = 100 - 20 = 80; the stroke straddles the circle, so
		// its outer edge sits at 90 and leaves a 10 px margin.
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.rgb(0x2D, 0x8C, 0xF0));
		oval.set(cx - r, cy - r, cx + r, cy + r);
		// Starts at 12 o'clock (-90°) and sweeps clockwise; progress 25 sweeps 90°.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(r * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of descent + ascent moves the baseline down and
		// centers the text vertically.
		canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
