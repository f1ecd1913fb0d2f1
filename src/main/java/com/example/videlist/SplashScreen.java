/*
 * Shows the splash layout, then after about two seconds starts HomeScreen and finishes itself, so
 * pressing back from the home screen does not return to the splash.
 */
package com.example.videlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.obdarix.videoEditorpro.R;

public class SplashScreen extends Activity {
	// Set the duration of the splash screen
	protected boolean _active = true;
	protected int _splashTime = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		showSplashPage();
	}

	private void showSplashPage() {
		setContentView(R.layout.layout_splash);
		// Thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Counts in 100 ms steps, so a _splashTime of 2000 means 20 sleeps. Clearing
					// _active ends the wait early, and the finally block starts HomeScreen even if
					// the sleep is interrupted.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					SplashScreen.this._active = false;
					Intent intent = new Intent(SplashScreen.this,
							HomeScreen.class);
					SplashScreen.this.startActivity(intent);
					SplashScreen.this.finish();
				}
			}
		};
		splashTread.start();

	}

}
