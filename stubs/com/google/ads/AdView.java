// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventExtras;

import java.util.Map;

/**
 * Banner container. loadAd does the mediation host's part: each custom event banner found in the
 * request's CustomEventExtras is run in a new instance of its class, and its answer is shown here
 * and reported to the AdListener on the main thread.
 */
public class AdView extends RelativeLayout implements Ad {

	private final Activity activity;
	private final AdSize adSize;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.activity = activity;
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		CustomEventExtras extras = request.getNetworkExtras(CustomEventExtras.class);
		if (extras == null) return;
		for (Map.Entry<String, Object> extra : extras.getExtras().entrySet()) {
			if (!(extra.getValue() instanceof CustomEventBanner)) continue;
			CustomEventBanner banner;
			try {
				banner = (CustomEventBanner) extra.getValue().getClass().getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			banner.requestBannerAd(new Listener(), activity, extra.getKey(), null, adSize,
					new MediationAdRequest(request), extra.getValue());
		}
	}

	private final class Listener implements CustomEventBannerListener {

		@Override
		public void onReceivedAd(final View view) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					removeAllViews();
					addView(view);
					if (adListener != null) adListener.onReceiveAd(AdView.this);
				}
			});
		}

		@Override
		public void onFailedToReceiveAd() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adListener != null) adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			});
		}

		@Override
		public void onClick() {
			// A click leaves for the ad's target.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (adListener != null) adListener.onLeaveApplication(AdView.this);
				}
			});
		}
	}
}
