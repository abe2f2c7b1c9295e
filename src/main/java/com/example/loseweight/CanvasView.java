/*
 * Draws a ring whose arc shows the watched seconds against a ten-hour goal. setWatchProgress turns
 * the seconds into a sweep angle and requests a redraw, and onDraw paints the full track oval,
 * then the arc over it.
 */
package com.example.loseweight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home screen's arc of the total watch time: its sweep grows with the seconds watched and
 * is full at GOAL_SECONDS.
 */
public class CanvasView extends View {
	static final long GOAL_SECONDS = 10 * 60 * 60;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	float mSweepAngle;

	public CanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(12);
	}

	public void setWatchProgress(long seconds) {
		// Seconds above the goal are capped, so the sweep is at most 360. For example, 3600 of the
		// 36000 goal seconds give 36 degrees.
		mSweepAngle = 360f * Math.min(seconds, GOAL_SECONDS) / GOAL_SECONDS;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is centred on the oval's edge, so insetting by the stroke width keeps it
		// inside the view.
		float inset = mPaint.getStrokeWidth();
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		mPaint.setColor(getResources().getColor(R.color.arc_track));
		canvas.drawOval(mOval, mPaint);
		mPaint.setColor(getResources().getColor(R.color.arc));
		// -90 starts the arc at the top, and it runs clockwise.
		canvas.drawArc(mOval, -90, mSweepAngle, false, mPaint);
	}
}
