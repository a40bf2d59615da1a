/*
 * Draws a ring for how much of a seckill's stock is left: a full grey ring, a red arc clockwise
 * from the top whose sweep is left/total of 360 degrees, and "剩" plus the number centred inside.
 * Both counts are fixed when the view is made.
 */
package com.belvebex.jsb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The share of a seckill still left: a grey ring, a red arc over left/total of it from the top,
 * and the number left in the middle.
 */
public class CircleArcView extends View {
	private final int goodsLeft;
	private final int total;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleArcView(Context context, int left, int total) {
		super(context);
		this.goodsLeft = left;
		this.total = total;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 64 dp square by default; resolveSize keeps an exact size from the parent and caps it
		// at an at-most limit.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring is a tenth of the shorter side thick.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		// Inset by half the stroke so the thick line stays inside the view's bounds.
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.RED);
		// Starts at -90 degrees, the top. Example: 3 left of 12 sweeps 360 * 3 / 12 = 90 degrees.
		// A total of 0 draws no arc instead of dividing by zero.
		canvas.drawArc(oval, -90, total > 0 ? 360f * goodsLeft / total : 0, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 4f);
		// ascent is negative, so (height - ascent - descent) / 2 puts the baseline where the
		// text's height is centred vertically.
		canvas.drawText("剩" + goodsLeft, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
	}
}
