/*
 * Shows a landscape, title-less splash layout for SPLASH_SCREEN_DELAY milliseconds (3000), then
 * starts SelectActivity and finishes itself. onCreate first logs the screen's density bucket. If
 * the activity is not the root of its task and came from a launcher MAIN intent, it finishes at
 * once instead of showing a second splash. The one pending start is held in a java.util.Timer that
 * onDestroy can cancel.
 */
package com.ixmenia.tuneByEarGuitar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.google.firebase.crash.FirebaseCrash;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenActivity extends Activity {

	private static final String TAG_LOG =  "SPLASH_TAG";

	// delay in ms
	private static final long SPLASH_SCREEN_DELAY = 3000;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Must run before setContentView below, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// detecting density for resources
		float density = getResources().getDisplayMetrics().density;
		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		// Only logs the density bucket; a densityDpi value with no case here logs nothing.
		switch(densityDpi)  {
			case DisplayMetrics.DENSITY_LOW:
				Log.w("density", "Density is LDPI");
				break;

			case DisplayMetrics.DENSITY_MEDIUM:
				Log.w("density", "Density is MDPI");
				break;

			case DisplayMetrics.DENSITY_TV:
				Log.w("density", "Density is TV DPI");
				break;

			case DisplayMetrics.DENSITY_HIGH:
				Log.w("density", "Density is HDPI");
				break;

			case DisplayMetrics.DENSITY_XHIGH:
				Log.w("density", "Density is XHDPI");
				break;

			case DisplayMetrics.DENSITY_XXHIGH:
				Log.w("density", "Density is XXHDPI");
				break;

			case DisplayMetrics.DENSITY_XXXHIGH:
				Log.w("density", "Density is XXXHDPI");
				break;
		}

		// don't open a second instance when launched again from the launcher
		try{
			if (!isTaskRoot()
					&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
					&& getIntent().getAction() != null
					&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {

				// Returning here skips setContentView and the timer, so timer stays null and
				// onDestroy has nothing to cancel.
				finish();
				return;
			}
						Log.w("Splash",
								"CAT_LAUNCHER mbtrue-" + getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
										+ "getAct mbnotnull "+ getIntent().getAction()
										+"eqACTION_MAIN) mbtrue-"+ getIntent().getAction().equals(Intent.ACTION_MAIN));
			isTaskRoot();
		}catch (NullPointerException e){
			// Failures in the checks or in the log line are only reported to Firebase Crash, and
			// the splash then continues as normal.
			FirebaseCrash.log("isTaskRoot and more checking : null pointer exception");
		}catch (Exception e){
			FirebaseCrash.log("isTaskRoot and more checking : exception");
		}

		setContentView(R.layout.splash_screen);


		//Splash goes on for three seconds, then:
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own background thread once the delay has passed, not on the
				// main thread.
				Intent mainIntent = new Intent().setClass(
						SplashScreenActivity.this, SelectActivity.class);
				startActivity(mainIntent);

				finish();
			}
		};

		timer = new Timer();
		// One-shot schedule: the task runs a single time, 3000 ms after this call.
		timer.schedule(task, SPLASH_SCREEN_DELAY);

	}

	// Back or any other end of the splash before the delay cancels the pending start.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) timer.cancel();
	}


}
