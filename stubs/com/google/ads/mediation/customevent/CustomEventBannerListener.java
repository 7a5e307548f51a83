// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {

	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onClick();
}
