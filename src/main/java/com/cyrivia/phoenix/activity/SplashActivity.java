/*
 * Once the layout is shown, posts a task that runs 1500 ms later on the main thread; it starts the
 * home screen and finishes the splash, so Back does not return to it.
 */
package com.cyrivia.phoenix.activity;

import android.os.Bundle;
import android.os.Handler;

import com.cyrivia.phoenix.R;
import com.cyrivia.phoenix.util.ActivityUtil;

/**
 * Shows briefly, then opens the home screen.
 */
public class SplashActivity extends PhoneNixActivity {

	@Override
	protected int getLayoutResid() {
		return R.layout.activity_splash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ActivityUtil.gotoActivity(SplashActivity.this, MainActivity.class);
				finish();
			}
		}, 1500);
	}
}
