/*
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows no ad, so the
 * caller's flow goes straight on.
 */
package com.example.videlist.utils;

import android.app.Activity;

public class AdHelper {

	public static void showInterstitialAd(Activity activity) {
	}
}
