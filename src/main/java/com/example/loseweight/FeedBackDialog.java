/*
 * Shows a text field and two buttons. Each button sends any non-blank text as an analytics event
 * and closes the dialog. The ok button then calls the activity's onQuit, and the close button
 * calls its onContinue.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

/**
 * Asks a user who leaves soon after the start for a word on what to improve, then lets the user
 * quit or stay.
 */
public class FeedBackDialog extends Dialog {
	public MainActivity activity;
	private EditText mFeedback;

	public FeedBackDialog(MainActivity someactivity, int theme) {
		super(someactivity, theme);
		this.activity = someactivity;
		setContentView(R.layout.feedbackdialog);
		mFeedback = (EditText) findViewById(R.id.feedback);
		Button ok = (Button) findViewById(R.id.ok);
		Button close = (Button) findViewById(R.id.close);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
				dismiss();
				activity.onQuit();
			}
		});

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendFeedback();
				dismiss();
				activity.onContinue();
			}
		});
		// Focus starts on close, so pressing select at once runs onContinue.
		close.requestFocus();
	}

	private void sendFeedback() {
		String text = mFeedback.getText().toString().trim();
		// Text made only of spaces is empty after trimming and sends no event.
		if (text.length() > 0) {
			MobclickAgent.onEvent(activity, "feedback", text);
		}
	}
}
