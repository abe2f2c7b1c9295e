package com.example.loseweight;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the ImageLoader that the screens and dialogs display their pictures with.
 */
public class LoseWeightApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any displayImage call, so it sits here, ahead of every activity.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
