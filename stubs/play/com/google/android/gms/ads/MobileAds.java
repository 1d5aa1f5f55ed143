// Stand-in for Google Mobile Ads' initialisation (no ad service here): it completes at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls back at once, unlike the real SDK.
		listener.onInitializationComplete();
	}

	public interface OnInitializationCompleteListener {
		void onInitializationComplete();
	}
}
