package com.midelor.hitbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/**
 * The app's start: shows the splash screen for a moment, then opens main and closes itself.
 */
public class splash extends Activity {

	private static final int SPLASH_TIME = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent it = new Intent(splash.this, main.class);
				startActivity(it);
				finish();
			}
		}, SPLASH_TIME);
	}
}
