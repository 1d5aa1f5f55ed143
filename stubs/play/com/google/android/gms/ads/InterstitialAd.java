// Stand-in for Google Mobile Ads' interstitial (no ad service here): it logs loads and shows and
// displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd " + adUnitId + " " + request);
	}

	public void show() {
		Log.i("InterstitialAd", "show " + adUnitId);
	}
}
