package com.example.loseweight;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The player of the home screen's list. Beyond the training player it offers MoreTV's videos
 * on back, unless the channel hides recommendations, and the shop on the menu key.
 */
public class PlayerActivity extends TrainingPlayerActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra counts as false, so recommendations load unless "not recmd" is set.
		if (!getIntent().getBooleanExtra("not recmd", false)) {
			getjson();
		}
	}

	@Override
	public void onBackPressed() {
		// With fewer than three items back leaves as in the training player; the dialog is built
		// once and reused.
		if (mItems.size() >= 3) {
			if (mMoretvdialog == null) {
				mMoretvdialog = new MoreTvDialog(this, R.style.dialog);
			}
			mMoretvdialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			more();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
