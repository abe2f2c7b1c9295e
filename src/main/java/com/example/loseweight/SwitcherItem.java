/*
 * Builds one page of the home grid from the switcher_item layout and fills its cells from a slice
 * of the list. A click passes the cell's position on the page to mActivity.play and hides the
 * cell's new mark. D-pad right on l4 turns to the next page and d-pad left on l1 to the previous
 * one, both through MainActivity.
 */
package com.example.loseweight;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.loseweight.utils.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of the home screen's grid: NUMBER_PER_SCREEN cells, each a video's picture, name
 * and "new" mark. The page's view carries this item as its tag.
 */
public class SwitcherItem implements View.OnClickListener, View.OnKeyListener {
	public View mScreenView;
	public View l1, l2, l3, l4;
	private View[] mCells;
	private MainActivity mActivity;

	public SwitcherItem(MainActivity activity) {
		mActivity = activity;
		mScreenView = LayoutInflater.from(activity).inflate(
				R.layout.switcher_item, null);
		// The tag lets code that holds only the switcher's current view get back to this item, as
		// onKey does.
		mScreenView.setTag(this);
		l1 = mScreenView.findViewById(R.id.l1);
		l2 = mScreenView.findViewById(R.id.l2);
		l3 = mScreenView.findViewById(R.id.l3);
		l4 = mScreenView.findViewById(R.id.l4);
		// Cell i of page screenNo shows item screenNo * NUMBER_PER_SCREEN + i. With 4 cells a
		// page, cell 2 of page 1 shows item 6.
		mCells = new View[] { l1, l2, l3, l4 };
		for (View cell : mCells) {
			cell.setOnClickListener(this);
			cell.setOnKeyListener(this);
		}
	}

	/** Shows the items of page screenNo; a cell past the list's end is hidden. */
	public void setNext(int screenNo, ArrayList<MainActivity.DataItem> items) {
		// The mark map is read from its file again on each call, so marks written since the last
		// page turn show.
		HashMap<String, String> isnew = new JsonUtils(mActivity).parseJson();
		for (int i = 0; i < mCells.length; i++) {
			int index = screenNo * MainActivity.NUMBER_PER_SCREEN + i;
			View cell = mCells[i];
			if (index >= items.size()) {
				// INVISIBLE rather than GONE keeps the empty cell's space, so the other cells keep
				// their places.
				cell.setVisibility(View.INVISIBLE);
				continue;
			}
			MainActivity.DataItem item = items.get(index);
			cell.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.pic,
					(ImageView) cell.findViewById(R.id.cell_pic),
					mActivity.mOptions);
			((TextView) cell.findViewById(R.id.cell_name)).setText(item.name);
			// A missing file (a null map), or a name absent from the map, shows no mark.
			boolean isNew = isnew != null && "true".equals(isnew.get(item.name));
			cell.findViewById(R.id.cell_new).setVisibility(
					isNew ? View.VISIBLE : View.GONE);
		}
	}

	public void setprev(int screenNo, ArrayList<MainActivity.DataItem> items) {
		setNext(screenNo, items);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mCells.length; i++) {
			if (mCells[i] == v) {
				// play receives the cell's position on this page, from 0 to 3.
				mActivity.play(i);
				// The mark is hidden at once, without waiting for the next setNext.
				v.findViewById(R.id.cell_new).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the press is handled. The release returns false and passes on.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		if (v == l4 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			mActivity.nextPage();
			// After nextPage the switcher may show another page. Focus moves to that page's l1
			// only if the page changed, so on the last page focus stays on l4 and the key is still
			// consumed.
			SwitcherItem shown = (SwitcherItem) mActivity.mSwitcher
					.getCurrentView().getTag();
			if (shown != this) {
				shown.l1.requestFocus();
			}
			return true;
		}
		if (v == l1 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			mActivity.prevPage();
			// Returning true consumes the key, so the default d-pad handling does not also move
			// focus.
			return true;
		}
		return false;
	}
}
