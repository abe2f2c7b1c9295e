/*
 * Draws a horizontal progress bar. The whole view is painted in the track colour, then a bar in
 * the arc colour starts at the left edge and covers the stored fraction of the width.
 * setWatchProgress stores that fraction and asks for a redraw.
 */
package com.example.loseweight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The MoreTV dialog's bar of the download's progress, 0 to 1.
 */
public class CanvasMoretv extends View {
	private final Paint mPaint = new Paint();
	double mFraction;

	public CanvasMoretv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWatchProgress(double fraction) {
		mFraction = fraction;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(getResources().getColor(R.color.arc_track));
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(getResources().getColor(R.color.arc));
		// The fraction is used as given: 0.25 on a 400-pixel-wide view ends the filled part at x =
		// 100.
		canvas.drawRect(0, 0, (float) (getWidth() * mFraction), getHeight(),
				mPaint);
	}
}
