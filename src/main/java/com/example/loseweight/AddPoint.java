package com.example.loseweight;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The page dots under the home screen's grid, one a page, in place of those already there.
 */
public class AddPoint {
	private ImageView[] mPoints;

	public AddPoint(Context context, LinearLayout layout, int count) {
		// Clears the dots of any earlier call, so the layout ends with exactly count dots.
		layout.removeAllViews();
		mPoints = new ImageView[count];
		for (int i = 0; i < count; i++) {
			mPoints[i] = new ImageView(context);
			mPoints[i].setImageResource(R.drawable.point_normal);
			mPoints[i].setPadding(6, 0, 6, 0);
			layout.addView(mPoints[i]);
		}
	}

	/**
	 * A page outside 0 to count-1 leaves every dot unselected.
	 */
	public void setCurrentPage(int page) {
		for (int i = 0; i < mPoints.length; i++) {
			mPoints[i].setImageResource(i == page ? R.drawable.point_selected
					: R.drawable.point_normal);
		}
	}
}
