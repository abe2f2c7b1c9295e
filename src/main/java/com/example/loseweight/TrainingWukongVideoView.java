package com.example.loseweight;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The players' VideoView. It tells whether it is buffering and whether it is in a playback
 * state, and keeps that state whatever listeners the activity sets.
 */
public class TrainingWukongVideoView extends VideoView {
	private boolean mBuffering;
	private boolean mPrepared;
	private boolean mError;

	public TrainingWukongVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The wrappers go in at once, so the state is kept even when the activity sets no
		// listener.
		setOnPreparedListener(null);
		setOnInfoListener(null);
		setOnErrorListener(null);
	}

	/** Between a buffering start (701 or 1005) and its end (702 or 1006). */
	public boolean isBuffering() {
		return mBuffering;
	}

	/** Prepared, and neither stopped nor in error. */
	public boolean isInPlaybackState() {
		return mPrepared && !mError;
	}

	@Override
	public void setVideoPath(String path) {
		// A new path starts fresh: no earlier prepare, error or buffering carries over.
		mPrepared = false;
		mError = false;
		mBuffering = false;
		super.setVideoPath(path);
	}

	@Override
	public void stopPlayback() {
		// mError is kept; only setVideoPath clears it.
		mPrepared = false;
		mBuffering = false;
		super.stopPlayback();
	}

	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (l != null) {
					l.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
						|| what == 1005) {
					mBuffering = true;
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
						|| what == 1006) {
					mBuffering = false;
				}
				// With no listener the info is reported as unhandled.
				return l != null && l.onInfo(mp, what, extra);
			}
		});
	}

	@Override
	public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mError = true;
				mBuffering = false;
				// With no listener this returns false, and VideoView takes its default error path.
				return l != null && l.onError(mp, what, extra);
			}
		});
	}
}
