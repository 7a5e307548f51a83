/*
 * Hosts one AdStaticView banner inside the floating layout from BaseFloatingLayout, sized in
 * pixels from a dp Dimension and configured from constructor arguments or from XML attributes read
 * before initLayout runs. The space id, partner id, test and debug setters keep their value in a
 * field and also forward it to the current AdStaticView when one exists. Banner requests go
 * through messageHandler, which runs them on the thread that created the layout. Replacing the
 * view follows a fixed order: dismiss the old view, build and wire the new one, give it
 * closeAnchorId, then attachNewAdView inserts it, requests banners and repositions the close
 * button.
 */
package com.mad.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaView;

import unnamed.AdConfig;
import unnamed.AnimationFactory;
import unnamed.AnimationProperties;
import unnamed.BannerListener;
import unnamed.DeviceUtil;

/**
 * Floating layout that shows MAD banners in an {@link AdStaticView}.
 */
public final class AdFloatingLayout extends BaseFloatingLayout implements
		BannerListener {

	private final static String TAG = "AdListView";
	/**
	 * These flags are compile-time constants, so while they are false the guarded Log calls in
	 * this class never run.
	 */
	private static final boolean DEBUG_ENABLED = false;
	private static final boolean VERBOSE_ENABLED = false;
	private static final boolean TRACE_ENABLED = false;
	
	/**
	 * Requested ad size in dp. It is handed unscaled to each new AdStaticView, while
	 * scaleDimension derives the pixel adWidth and adHeight from it.
	 */
	private Dimension dimension;
	private String spaceId;
	private String partnerId;
	private boolean testmode;
	private boolean debugMode;
	/**
	 * Set only from the autoload attribute, so it is false with the programmatic constructors; it
	 * reaches only views built without a URL.
	 */
	private boolean autoload;
	/**
	 * Filled from the mad_url attribute; when absent it stays null and the view is built from the
	 * ids instead of a URL.
	 */
	private String madUrl;

	/**
	 * The fields are set and scaled before initLayout(null) runs, so anything built during it sees
	 * these values.
	 */
	public AdFloatingLayout(Context context, Dimension dimension,
			String partnerId, String spaceId, boolean testmode, boolean debugMode) {
		super(context);

		this.dimension = dimension;
		this.partnerId = partnerId;
		this.spaceId = spaceId;
		this.testmode = testmode;
		this.debugMode = debugMode;
		scaleDimension(context, dimension);

		initLayout(null);
	}

	/**
	 * Leaves testmode, debugMode and autoload at false.
	 */
	public AdFloatingLayout(Context context, Dimension dimension,
			String partnerId, String spaceId) {
		super(context);

		this.dimension = dimension;
		this.partnerId = partnerId;
		this.spaceId = spaceId;
		scaleDimension(context, dimension);

		initLayout(null);
	}

	/**
	 * Picks the toast direction from the placement: an ad at the top slides down and one at the
	 * bottom slides up. It does nothing until an AdStaticView exists.
	 */
	@Override
	protected final void onPlaceChanged() {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		if (adOnTop) {
			adStaticView.getOptions().animationType = AnimationProperties.AnimationType.ANIMATION_TOAST_DOWN;
		} else {
			adStaticView.getOptions().animationType = AnimationProperties.AnimationType.ANIMATION_TOAST_UP;
		}
	}

	/**
	 * Attributes are parsed before initLayout so madUrl and the id fields are set when it runs.
	 * The logged child count is taken right after the superclass constructor.
	 */
	public AdFloatingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "child count = " + this.getChildCount());
		
		readAttributes(attrs);
		initLayout(madUrl);
	}

	/**
	 * Same steps as the two-argument XML constructor, plus a default style.
	 */
	public AdFloatingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		Log.d(TAG, "child count = " + this.getChildCount());
		
		readAttributes(attrs);
		initLayout(madUrl);
	}

	/**
	 * Posts the request to the handler, which shows banners on the current view.
	 * @param request
	 */
	public final void showBanners(AdRequest request) {
		if (VERBOSE_ENABLED) {
			Log.v(TAG, "Attemting to show banners");
		}
		// Message 1 carries the request in a Bundle under the key "request", so AdRequest must be
		// Serializable. The banners are shown later on the handler's thread, and if no
		// AdStaticView exists by then the request is dropped.
		Message message = messageHandler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("request", request);
		message.setData(bundle);
		messageHandler.sendMessage(message);
	}

	public final void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.setSpaceId(spaceId);
	}

	/**
	 * Reads from the view rather than the field, so it returns null before a view exists, even if
	 * an id was already stored.
	 */
	public final String getSpaceId() {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return null;
		}
		return adStaticView.getSpaceId();
	}

	public final void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}

		if (adView != null) {
			adStaticView.setPartnerId(partnerId);
		}
	}

	/**
	 * Like getSpaceId, this returns null while no AdStaticView is attached.
	 */
	public final String getPartnerId() {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return null;
		}
		return adStaticView.getPartnerId();
	}

	public final void setTestmode(boolean testmode) {
		this.testmode = testmode;
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.setTestmode(testmode);
	}

	/**
	 * Unlike getSpaceId, it returns the field, so it answers even with no view attached.
	 */
	public final boolean isTestmode() {
		return testmode;
	}

	/**
	 * The value is not kept in a field; without an AdStaticView it is lost, and views built later
	 * do not receive it.
	 */
	public final void setUseInternalBrowser(boolean useInternalBrowser) {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.setUseInternalBrowser(useInternalBrowser);
	}

	public final boolean isUseInternalBrowser() {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return false;
		}
		return adStaticView.isUseInternalBrowser();
	}

	public final void setDebugMode(boolean debug) {
		this.debugMode = debug;
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.setDebugMode(debug);
	}

	public final boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Forwarded only; with no AdStaticView the duration is dropped.
	 */
	public final void setDuration(Long duration) {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.setDuration(duration);
	}

	@Deprecated
	public final void reinitializeBanner() {
		// This local shadows the debugMode field. Both flags default to true when there is no
		// AdStaticView to copy them from.
		boolean debugMode = true;
		boolean testModeFlag = true;
		if (adView != null && adView instanceof AdStaticView) {
			// The new view inherits the debug and test flags from the old view's AdConfig, not
			// from this layout's fields.
			AdConfig options = ((AdStaticView) adView).getOptions();
			debugMode = options.debug;
			testModeFlag = options.testMode;
			
			mAdCloseButton.setVisibility(View.GONE);
			((AdStaticView) adView).dismiss();
		}
		// Built from the stored dimension and ids after the old view has been dismissed and the
		// close button hidden.
		adView = new AdStaticView(this.getContext(), this.dimension,
				this.partnerId, this.spaceId, testModeFlag, debugMode);
		((AdStaticView) adView).addWrapperListener(this);
		attachBridge();
		// closeAnchorId is the anchor that positionCloseButtonTop places the close button below.
		adView.setId(closeAnchorId);
		attachNewAdView();
	}

	private void attachNewAdView() {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		
		// Clearing adShown lets the next onShowableChanged(true) run animateCloseButtonIn again for
		// the new view.
		adShown = false;
		
		// Starts from the ad view's own layout params so its width and height carry over, then
		// centres it horizontally.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adView.getLayoutParams());
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The index is this layout's child count minus two. With exactly one child it is -1, which
		// appends the view at the end of the wrapper.
		mAdWrapperView.addView(adView, this.getChildCount() - 2, layoutParams);
		
		
		// Each attached view requests banners at once, using a default AdRequest from the Builder.
		adStaticView.showBanners(new AdRequest.Builder().getRequest());
		
		// Re-applies the toast direction to the new view. The close button params are then rebuilt
		// so their rules point at the view now holding closeAnchorId.
		onPlaceChanged();
		mAdCloseButton.setLayoutParams(getCloseButtonLayoutParams());
	}

	@Deprecated
	public final void reinitializeBanner(String currentUrl) {
		// Unlike the other overload, no flags are carried over from the old view. The URL
		// constructor is always given "" and true.
		if (adView != null && adView instanceof AdStaticView) {
			mAdCloseButton.setVisibility(View.GONE);
			((AdStaticView) adView).dismiss();
		}

		adView = new AdStaticView(this.getContext(), this.dimension,
				this.partnerId, this.spaceId, "", currentUrl, true);

		((AdStaticView) adView).addWrapperListener(this);
		attachBridge();
		adView.setId(closeAnchorId);
		attachNewAdView();
	}

	/**
	 * The listener is only forwarded, not stored, so a view built later starts without it.
	 */
	public final void setListener(BannerLayout.AdListener listener) {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.setListener(listener);
	}

	public final void clearListener() {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.clearListener();
	}

	@Override
	public final void onReadyFired() {
	}

	/**
	 * Forwards the wrapper listener to the current view and does nothing when there is none.
	 */
	@Override
	protected final void setOrmmaListener(OrmmaView.WrapperListener wrapperListener) {
		final AdStaticView adStaticView = getAdStaticView();
		if (adStaticView == null) {
			return;
		}
		adStaticView.setWrapperListener(wrapperListener);
	}

	public final void dismiss() {
		dismissAd();
	}

	public final void pause() {
		// The instanceof check also handles a null adView, so pause and resume do nothing without
		// an AdStaticView.
		if (adView instanceof AdStaticView) {
			((AdStaticView) adView).pause();
		}
	}

	public final void resume() {
		if (adView instanceof AdStaticView) {
			((AdStaticView) adView).resume();
		}
	}

	/**
	 * Performs the same construction as createAdView, but returns the concrete AdStaticView type.
	 */
	private AdStaticView createStaticView(String adUrl) {
		AdStaticView adView;
		if (adUrl == null) {
			adView = new AdStaticView(this.getContext(), dimension, partnerId,
					spaceId, testmode, debugMode, autoload);
		} else {
			adView = new AdStaticView(this.getContext(), dimension, partnerId, spaceId, "", adUrl, true);
		}
		
		adView.addWrapperListener(this);
		adView.setId(closeAnchorId);
		return adView;
	}

	@Override
	protected final void readAttributes(AttributeSet attrs) {
		// mad_width and mad_height size the dimension, whether they come before or after the
		// dimension attribute; without one they size a custom dimension.
		Dimension dimension = new Dimension(0, 0);
		// Only partnerId is reset here. spaceId and the flags keep any earlier value when their
		// attribute is absent.
		partnerId = null;
		// Names are compared exactly, without a namespace, and unknown attributes are ignored.
		// Boolean attributes default to false.
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("space_id")) {
				spaceId = attrs.getAttributeValue(i);
			} else if (attrs.getAttributeName(i).equals("partner_id")) {
				partnerId = attrs.getAttributeValue(i);
			} else if (attrs.getAttributeName(i).equals("testmode")) {
				testmode = attrs.getAttributeBooleanValue(i, false);
			} else if (attrs.getAttributeName(i).equals("debug")) {
				debugMode = attrs.getAttributeBooleanValue(i, false);
			} else if (attrs.getAttributeName(i).equals("dimension")) {
				final Dimension chosen = Dimension
						.prepareDimension(attrs.getAttributeValue(i));
				// A width or height already given by mad_width or mad_height overrides the
				// preset's. For example, mad_width=300 placed before dimension still yields width
				// 300.
				if (dimension.getWidth() != 0) {
					chosen.setWidth(dimension.getWidth());
				}
				if (dimension.getHeigth() != 0) {
					chosen.setHeigth(dimension.getHeigth());
				}
				dimension = chosen;
			} else if (attrs.getAttributeName(i).equals("mad_width")) {
				dimension.setWidth(attrs.getAttributeIntValue(i, 0));
			} else if (attrs.getAttributeName(i).equals("mad_height")) {
				dimension.setHeigth(attrs.getAttributeIntValue(i, 0));
			} else if (attrs.getAttributeName(i).equals("autoload")) {
				autoload = attrs.getAttributeBooleanValue(i, false);
			} else if (attrs.getAttributeName(i).equals("mad_url")) {
				madUrl = attrs.getAttributeValue(i);
			}
		}

		// A zero width or height leaves this.dimension, adWidth and adHeight unchanged.
		if (dimension.getHeigth() == 0 || dimension.getWidth() == 0) {
			return;
		}
		this.dimension = dimension;

		// Pixel size is recomputed only for a complete dimension.
		scaleDimension(getContext(), dimension);
	}

	private void scaleDimension(Context context, Dimension dimension) {
		// Converts dp to pixels with truncation. For example, 320 x 50 at density 1.5 gives adWidth
		// 480 and adHeight 75.
		float density = DeviceUtil.getDensity(context);
		adWidth = (int) (dimension.getWidth() * density);
		adHeight = (int) (dimension.getHeigth() * density);
	}

	private void animateCloseButtonIn() {
		// Runs only with a custom close button, and once per ad view, guarded by adShown in
		// onShowableChanged.
		if (!customClose) {
			return;
		}
		// The factory gets the pixel size of the ad. The animation lasts 1000 ms, moving down for
		// a top ad and up for a bottom ad.
		Dimension size = new Dimension(adWidth, adHeight);
		AnimationFactory animationFactory = new AnimationFactory(size);
		/**
		 * At this point we animate only top/bottom adLayout
		 */
		Animation animation = null;
		if (adOnTop) {
			animation = animationFactory.createAnimation(
					new AnimationProperties(1000,
							AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN), -1);

		} else {
			animation = animationFactory
					.createAnimation(new AnimationProperties(
							1000,
							AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP),
							-1);
		}
		
		mAdCloseButton.setVisibility(View.VISIBLE);
		// The button is added only when it has no parent, because adding a view that already has a
		// parent throws IllegalStateException.
		if (mAdCloseButton.getParent() == null) {
			mAdWrapperView.addView(mAdCloseButton);
		}
		mAdCloseButton.startAnimation(animation);
	}

	@Override
	protected final View createAdView(String adUrl) {
		// Built from the stored settings; a non-null adUrl selects the URL constructor.
		// closeAnchorId is what positionCloseButtonTop anchors the close button below.
		final AdStaticView adStaticView = (adUrl == null) ? new AdStaticView(
				this.getContext(), dimension, partnerId, spaceId, testmode,
				debugMode, autoload) : new AdStaticView(this.getContext(),
				dimension, partnerId, spaceId, "", adUrl, true);
		adStaticView.addWrapperListener(this);
		adStaticView.setId(closeAnchorId);
		return adStaticView;
	}

	/**
	 * Builds the same 1000 ms entrance animation as animateCloseButtonIn, but does not start it.
	 */
	private Animation createCloseButtonAnimation() {
		Dimension size = new Dimension(adWidth, adHeight);
		AnimationFactory animationFactory = new AnimationFactory(size);
		/**
		 * At this point we animate only top/bottom adLayout
		 */
		Animation animation = null;
		if (adOnTop) {
			animation = animationFactory
					.createAnimation(new AnimationProperties(
							1000,
							AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN),
							-1);
		} else {
			animation = animationFactory
					.createAnimation(new AnimationProperties(
							1000,
							AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP),
							-1);
		}

		return animation;
	}

	/**
	 * Puts the ad view below the close button through a rule on the ad's own params. The negative
	 * bottom margin rounds to the nearest pixel; for example, 4 dp at density 1.5 gives 6.5, which
	 * truncates to 6, so the margin is -6.
	 */
	@Override
	protected final void positionCloseButtonBottom(float dpi, RelativeLayout.LayoutParams layoutParams) {
		((RelativeLayout.LayoutParams) adView.getLayoutParams()).addRule(RelativeLayout.BELOW, closeButtonId);
		layoutParams.bottomMargin = -(int) (defaultPadding * dpi + 0.5F);
	}

	@Override
	protected final void positionCloseButtonTop(float dpi, RelativeLayout.LayoutParams layoutParams) {
		// The button sits below the ad view, and the negative top margin, computed as in
		// positionCloseButtonBottom, pulls it up over the ad's lower edge.
		layoutParams.addRule(RelativeLayout.BELOW, closeAnchorId);
		layoutParams.topMargin = -(int) (defaultPadding * dpi + 0.5F);
	}

	/**
	 * Returns null both when there is no view and when the view is another type. Every forwarding
	 * method treats null as nothing to do.
	 */
	private AdStaticView getAdStaticView() {
		if (this.adView == null) {
			return null;
		}
		if (this.adView instanceof AdStaticView) {
			return (AdStaticView) this.adView;
		} else {
			return null;
		}
	}

	@Override
	protected final Dimension getAdDimension() {
		// Returns a new object on each call, in pixels rather than dp.
		return new Dimension(adWidth, adHeight);
	}

	@Override
	public final void onBannerLoaded() {
		if (DEBUG_ENABLED) {
			Log.d(TAG, "onBannerLoaded");
		}
	}

	@Override
	public final void onShowableChanged(boolean showable) {
		if (DEBUG_ENABLED) {
			Log.d(TAG, "onShowableChanged = " + showable);
		}
		// Scroll animation stays enabled only while the banner is showable.
		scrollAnimationEnabled = showable;
		if (showable) {
			this.adView.setVisibility(View.VISIBLE);
			if (mAdCloseButton != null) {
				if (mAdCloseButton.getVisibility() != View.VISIBLE) {
					mAdCloseButton.setVisibility(View.VISIBLE);
				}
			}
			// adShown makes animateCloseButtonIn run once per ad view; attachNewAdView clears it.
			if (!adShown) {
				adShown = true;
				animateCloseButtonIn();
			}
		} else {
			// Hiding uses GONE, so the ad takes no space in the layout while it cannot be shown.
			this.adView.setVisibility(View.GONE);
			
			if (mAdCloseButton != null) {
				if (mAdCloseButton.getVisibility() != View.GONE) {
					mAdCloseButton.setVisibility(View.GONE);
				}
			}
			
		}
	}

	@Override
	public final void onMadAnimationStart() {
		if (DEBUG_ENABLED) {
			Log.d(TAG, "onMadAnimationStart");
		}
	}

	@Override
	public final void onMadAnimationEnd() {
		if (DEBUG_ENABLED) {
			Log.d(TAG, "onMadAnimationEnd");
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this layout.
	 * Because it is created during construction, building the layout on a thread without a Looper
	 * throws.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (TRACE_ENABLED) {
				Log.v(TAG, "messageHandler#handleMessage(" + msg.what + ")");
			}
			if (msg.what == 1) {
				AdRequest request = (AdRequest) msg.getData().getSerializable("request");
				final AdStaticView adStaticView = getAdStaticView();
				if (adStaticView == null) {
					return;
				}
				adStaticView.showBanners(request);
			}
			// Message 2 rebuilds the view from an optional "url". With no url the four-argument
			// constructor is used, without the stored test and debug flags. Unlike
			// reinitializeBanner, it neither dismisses the previous view nor adds this layout as
			// wrapper listener.
			if (msg.what == 2) {
				String url = msg.getData().getString("url");
				if (url == null) {
					adView = new AdStaticView(getContext(), dimension, partnerId, spaceId);
				} else {
					adView = new AdStaticView(getContext(), dimension, partnerId, spaceId, "", url, true);
				}
				attachBridge();
				adView.setId(closeAnchorId);
				attachNewAdView();
			}
		}

	};

}
