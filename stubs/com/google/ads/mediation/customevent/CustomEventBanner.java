// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/**
 * A banner network run by AdView.loadAd; needs a public no-arg constructor.
 */
public interface CustomEventBanner {

	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEventExtra);

	void destroy();
}
