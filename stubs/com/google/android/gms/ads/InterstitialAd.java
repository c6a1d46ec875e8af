// Stand-in for the ad SDK's interstitial ad, which is not served: no ad is ever loaded, so isLoaded()
// always answers false and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	/** Tells whether an ad is loaded and ready to show. */
	public boolean isLoaded() {
		return false;
	}

	/** Shows the loaded ad. */
	public void show() {
	}
}
