/*
 * Hosts an AdMob AdView in the floating layout from BaseFloatingLayout, configured from an AdSize
 * and ad unit id or from XML attributes. loadAd finds an AdMobMadAdapter in the request's
 * custom-event extras under admobExtraLabel, takes its duration and maximum dimension, registers
 * this layout on the adapter's MAD view, then loads the AdMob view. The AdMob listener shows or
 * hides the close button when an ad is received or fails. The MAD callbacks animate the button in
 * once and re-lay it out on onReadyFired.
 */
package com.mad.ad;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.customevent.CustomEventExtras;
import com.mad.view.OrmmaView;

import unnamed.AnimationFactory;
import unnamed.AnimationProperties;
import unnamed.BannerListener;
import unnamed.DeviceUtil;

/**
 * Floating layout hosting an AdMob {@link AdView} with an animated close button.
 */
public final class AdMobFloatingLayout extends BaseFloatingLayout implements BannerListener {

	/**
	 * Stays null until loadAd takes the adapter's maxDimension; until then getAdDimension falls
	 * back to the AdView's current size.
	 */
	private Dimension dimension;
	private AdSize adSize;
	private String adUnitId;
	/**
	 * Close-button animation length in ms. It starts at 1000 and is replaced by the adapter's
	 * duration in loadAd.
	 */
	private Long duration = 1000L;
	/**
	 * Key for the adapter in CustomEventExtras. It is set only from XML, so it stays null with the
	 * AdSize constructor.
	 */
	private String admobExtraLabel;

	public AdMobFloatingLayout(Context context, AdSize adSize, String adId) {
		super(context);

		this.adSize = adSize;
		this.adUnitId = adId;

		initLayout(null);
	}

	public AdMobFloatingLayout(Context context, AttributeSet set, int style) {
		super(context, set, style);

		readAttributes(set);

		initLayout(null);
	}

	public AdMobFloatingLayout(Context context, AttributeSet set) {
		super(context, set);

		readAttributes(set);

		initLayout(null);
	}

	/**
	 * A missing piece ends the call silently, without loading anything: no custom-event extras, no
	 * extra under the label, an extra of another type, or no AdView.
	 */
	public final void loadAd(com.google.ads.AdRequest adRequest) {
		Log.w("BaseFloatingLayout", "load ad =" + adRequest);

		CustomEventExtras customEventExtras = adRequest
				.getNetworkExtras(CustomEventExtras.class);
		if (customEventExtras == null) {
			return;
		}
		Object eventExtra = customEventExtras.getExtra(admobExtraLabel);
		if (eventExtra == null) {
			return;
		}
		AdMobMadAdapter adapter = null;
		if (eventExtra instanceof AdMobMadAdapter) {
			adapter = (AdMobMadAdapter) eventExtra;
			duration = adapter.getDuration();
			// Registering this layout on the adapter's MAD view is what routes onMadAnimationStart
			// and onReadyFired here.
			adapter.adView.addWrapperListener(this);
			// From here on the adapter's maximum dimension sizes the close-button animations.
			dimension = adapter.adView.getOptions().maxDimension;
		}

		if (adapter == null) {
			return;
		}
		// The adapter learns whether the floating ad sits at the top before the AdMob view loads.
		adapter.setFloatingPosition(adOnTop);
		AdView adMobView = getAdMobView();
		if (adMobView == null) {
			return;
		}
		adMobView.loadAd(adRequest);
		adMobView.setAdListener(new AdListener() {

			@Override
			public void onFailedToReceiveAd(Ad ad, com.google.ads.AdRequest.ErrorCode errorCode) {
				Log.w("BaseFloatingLayout", "onFailedToReceiveAd + " + errorCode.toString());

				if (mAdCloseButton != null) {
					mAdCloseButton.setVisibility(View.GONE);
				}
				// Scroll animation is switched off while no ad is received.
				scrollAnimationEnabled =  false;
			}

			@Override
			public void onDismissScreen(Ad ad) {

			}

			@Override
			public void onLeaveApplication(Ad ad) {
				Log.w("BaseFloatingLayout", "onLeaveApplication");
			}

			@Override
			public void onPresentScreen(Ad ad) {
				Log.w("BaseFloatingLayout", "onPresentScreen");
			}

			@Override
			public void onReceiveAd(Ad ad) {
				Log.w("BaseFloatingLayout", "onReceiveAd");
				// Scroll animation is switched on and the button shown once an ad arrives.
				scrollAnimationEnabled = true;
				
				if (mAdCloseButton != null) {
					mAdCloseButton.requestLayout();
					mAdCloseButton.setVisibility(View.VISIBLE);
			        // The params are rebuilt so the button's rules follow the current adOnTop.
			        RelativeLayout.LayoutParams layoutParams = getCloseButtonLayoutParams();
					mAdCloseButton.setLayoutParams(layoutParams);
				}
			}
			
		});
	
	}

	@Override
	public final void onReadyFired() {
		// Runs only after onMadAnimationStart has set adShown.
		if (!adShown) {
			return;
		}
		
		if (mAdCloseButton != null) {
			mAdCloseButton.requestLayout();
			mAdCloseButton.setVisibility(View.VISIBLE);
	        RelativeLayout.LayoutParams layoutParams = getCloseButtonLayoutParams();
			mAdCloseButton.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected final void setOrmmaListener(OrmmaView.WrapperListener wrapperListener) {
	}

	public final void dismiss() {
		dismissAd();
	}

	@Override
	protected final View createAdView(String url) {
		// The AdView constructor takes an Activity, so any other context throws ClassCastException
		// here. closeAnchorId anchors the close button's ALIGN_RIGHT rule.
		adView = new AdView((Activity) getContext(), adSize, adUnitId);
		adView.setId(closeAnchorId);
		return adView;
	}

	@Override
	protected final void readAttributes(AttributeSet attrs) {
		// The ad unit id and size come from the Google ads namespace and the extra label from the
		// com.mad.ad namespace; each is null when its attribute is missing.
		adUnitId = attrs.getAttributeValue(
				"http://schemas.android.com/apk/lib/com.google.ads", "adUnitId");

		String adSizeString = attrs.getAttributeValue(
				"http://schemas.android.com/apk/lib/com.google.ads", "adSize");
		Log.d("View", "adId =" + adUnitId + " adSizeString = " + adSizeString);
		admobExtraLabel = attrs.getAttributeValue(
				"http://schemas.android.com/apk/lib/com.mad.ad",
				"admobExtraLabel");

		// Without an adSize attribute parseAdSize gives BANNER.
		adSize = parseAdSize(adSizeString);
	}

	/**
	 * Matching ignores case, and a missing or unknown name falls back to BANNER.
	 */
	private static AdSize parseAdSize(String adSizeString) {
		if (adSizeString == null || adSizeString.equalsIgnoreCase("BANNER")) {
			return AdSize.BANNER;
		} else if (adSizeString.equalsIgnoreCase("IAB_BANNER")) {
			return AdSize.IAB_BANNER;
		} else if (adSizeString.equalsIgnoreCase("IAB_LEADERBOARD")) {
			return AdSize.IAB_LEADERBOARD;
		} else if (adSizeString.equalsIgnoreCase("IAB_MRECT")) {
			return AdSize.IAB_MRECT;
		} else if (adSizeString.equalsIgnoreCase("IAB_WIDE_SKYSCRAPER")) {
			return AdSize.IAB_WIDE_SKYSCRAPER;
		} else if (adSizeString.equalsIgnoreCase("SMART_BANNER")) {
			return AdSize.SMART_BANNER;
		} else {
			return AdSize.BANNER;
		}
	}

	/**
	 * Unlike onMadAnimationStart, this does not check or set adShown. It starts the animation on
	 * the button without adding the button to any parent.
	 */
	private void animateCloseButtonIn() {
		if (!customClose) {
			return;
		}
		AnimationProperties.AnimationType animationType = adOnTop ? AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN
				: AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP;
		AnimationFactory animationFactory = new AnimationFactory(getAdDimension());
		Animation animation = animationFactory.createAnimation(
				new AnimationProperties(this.duration, animationType), -1);
		mAdCloseButton.setVisibility(View.VISIBLE);
		mAdCloseButton.startAnimation(animation);
	}

	/**
	 * Same animation as animateCloseButtonIn, but not started.
	 */
	private Animation createCloseButtonAnimation() {
		AnimationProperties.AnimationType animationType = adOnTop ? AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN
				: AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP;
		// Uses getAdDimension, which is the adapter's dimension once loadAd has run and the view's
		// current size before that.
		AnimationFactory animationFactory = new AnimationFactory(getAdDimension());

		Animation animation = animationFactory.createAnimation(
				new AnimationProperties(duration, animationType), -1);
		return animation;
	}

	@Override
	public final RelativeLayout.LayoutParams getCloseButtonLayoutParams() {
		// The square button side is closeButtonDp times the density, truncated; for example, 32 dp
		// at 1.5 gives 48 px. ALIGN_RIGHT lines up its right edge with the ad view.
		float dpi = DeviceUtil.getDensity(getContext());
	
		int imageSize = (int) (closeButtonDp * dpi);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
		layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, closeAnchorId);
		if (adOnTop) {
			positionCloseButtonTop(dpi, layoutParams);
		} else {
			positionCloseButtonBottom(dpi, layoutParams);
		}
		return layoutParams;
	}
	
	@Override
	protected final void positionCloseButtonBottom(float dpi,
			RelativeLayout.LayoutParams layoutParams) {
		((RelativeLayout.LayoutParams) adView.getLayoutParams()).addRule(
				RelativeLayout.BELOW, closeButtonId);
		layoutParams.bottomMargin = -(int) (defaultPadding * dpi + 0.5F);
	}

	@Override
	protected final void positionCloseButtonTop(float dpi, RelativeLayout.LayoutParams layoutParams) {
		// Anchors below wrapperId rather than the ad view. The negative top margin pulls the
		// button up by the rounded padding.
		layoutParams.addRule(RelativeLayout.BELOW, wrapperId);
		layoutParams.topMargin = -(int) (defaultPadding * dpi + 0.5F);
	}

	@Override
	protected final Dimension getAdDimension() {
		if (dimension != null) {
			return dimension;
		}
		// Before layout getWidth and getHeight return 0, so the animation size can be 0 by 0 here.
		return new Dimension(adView.getWidth(), adView.getHeight());
	}

	@Override
	public final void onBannerLoaded() {
		// just ignore this
	}

	@Override
	public final void onShowableChanged(boolean show) {
		//fantastic - ignored
	}

	@Override
	public final void onMadAnimationStart() {
		// Runs once. adShown is set even when customClose is false, and onReadyFired checks it.
		if (adShown) {
			return;
		}
		adShown = true;
		if (!customClose) {
			return;
		}
		AnimationProperties.AnimationType animationType = adOnTop ? AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN
				: AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP;
		AnimationFactory animationFactory = new AnimationFactory(getAdDimension());
		Animation animation = animationFactory.createAnimation(
				new AnimationProperties(duration, animationType), -1);
		mAdCloseButton.setVisibility(View.VISIBLE);
		mAdCloseButton.startAnimation(animation);
	}

	@Override
	public final void onMadAnimationEnd() {
		//ignore
	}

	@Deprecated
	static final class DuplicateAttachException extends RuntimeException {

		public DuplicateAttachException() {
			super("List view already attached to MadListLayout");
		}
	}

	/**
	 * Returns null both when there is no view and when the view is another type; loadAd stops in
	 * either case.
	 */
	private AdView getAdMobView() {
		if (this.adView == null) {
			return null;
		}
		if (this.adView instanceof AdView) {
			return (AdView) this.adView;
		} else {
			return null;
		}
	}

	@Override
	protected final void onPlaceChanged() {
		//just ignore this
	}

}
