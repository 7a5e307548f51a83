package com.mad.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaView;

import unnamed.AdConfig;
import unnamed.DeviceUtil;
import unnamed.FeatureManager;

/**
 * <p>
 * The AdStaticView is a banner adview which can be easily integrated into your
 * layout as any other standard view element.
 * </p>
 */
public final class AdStaticView extends BannerLayout {

	/**
	 * Set only by setFeatureListener; while null, the close button dismisses the view itself.
	 */
	private OnCloseListener closeListener;

	/** @see FeatureManager */
	private FeatureManager featureManager;

	/** Size of the close button in dp. */
	private static final float buttonSizeDp = 32f;

	/**
	 * Field initializers run after super(...) returns, so this exists before each constructor body
	 * passes it to the FeatureManager.
	 */
	private FeatureManager.CloseButton featureCallback = new FeatureManager.CloseButton(this, (byte) 0);

	/**
	 * Receives the close button events.
	 */
	public interface OnCloseListener {
		/**
		 * The close button was clicked. The view is not dismissed in this
		 * case.
		 * 
		 * @param button
		 *            the clicked button
		 */
		void onCloseRequested(View button);

		/**
		 * Called when the view is dismissed, see {@link #dismiss()}.
		 * 
		 * @param view
		 *            the view to be closed
		 */
		void onCloseSuccess(View view);
	}

	/**
	 * Creates a banner view.
	 * 
	 * @param context
	 *            context to get application and sdk information. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param dimension
	 *            the size of the ad you want to get.
	 * 
	 * @param partnerId
	 *            Id of the partner the ads belongs to. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param spaceId
	 *            Id of the space you want to get ads for. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param version
	 *            not used.
	 * 
	 * @param urlToLoad
	 *            the url to load.
	 * 
	 * @param testMode
	 *            Set to <code>true<code> if you are in test mode.
	 */
	@Deprecated
	public AdStaticView(Context context, Dimension dimension, String partnerId, String spaceId, String version, String urlToLoad, boolean testMode) {
		super(context, dimension, partnerId, spaceId, urlToLoad, testMode);
		// Built after super(...) so mOptions.spaceId is already filled by the superclass
		// constructor.
		featureManager = new FeatureManager(featureCallback, mOptions.spaceId);
	}

	/**
	 * Creates a banner view.
	 * 
	 * @param context
	 *            context to get application and sdk information. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param dimension
	 *            the size of the ad you want to get.
	 * 
	 * @param partnerId
	 *            Id of the partner the ads belongs to. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param spaceId
	 *            Id of the space you want to get ads for. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param testMode
	 *            Set to <code>true<code> if you are in test mode.
	 * 
	 * @param debug
	 *            Set to <code>true<code> if you are in debug mode.
	 * 
	 * @param autoload
	 *            Special parameter to disable autorefresh of ads.
	 */
	protected AdStaticView(Context context, Dimension dimension, String partnerId, String spaceId, boolean testMode, boolean debug, boolean autoload) {
		super(context, dimension, partnerId, spaceId, testMode, debug, autoload);
		featureManager = new FeatureManager(featureCallback, mOptions.spaceId);
	}

	/**
	 * Creates a banner view.
	 * 
	 * @param context
	 *            context to get application and sdk information. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param dimension
	 *            the size of the ad you want to get
	 * 
	 * @param partnerId
	 *            Id of the partner the ads belongs to. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param spaceId
	 *            Id of the space you want to get ads for. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param testMode
	 *            Set to <code>true<code> if you are in test mode.
	 * 
	 * @param debugMode
	 *            Set to <code>true<code> if you are in debug mode.
	 */
	public AdStaticView(Context context, Dimension dimension, String partnerId, String spaceId, boolean testMode, boolean debugMode) {
		super(context, dimension, partnerId, spaceId, testMode, debugMode);
		featureManager = new FeatureManager(featureCallback, mOptions.spaceId);
	}

	/**
	 * Creates a banner view.
	 * 
	 * @param context
	 *            context to get application and sdk information. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param dimension
	 *            the size of the ad you want to get
	 * 
	 * @param partnerId
	 *            Id of the partner the ads belongs to. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param spaceId
	 *            Id of the space you want to get ads for. Shouldn't be
	 *            <code>null</code>.
	 */
	public AdStaticView(Context context, Dimension dimension, String partnerId, String spaceId) {
		super(context, dimension, partnerId, spaceId);
		featureManager = new FeatureManager(featureCallback, mOptions.spaceId);
	}

	/**
	 * Constructor used when inflating the view from XML.
	 * 
	 * @param context
	 *            application context. Shouldn't be <code>null</code>.
	 * 
	 * @param attrs
	 *            the attributes of the XML tag that is inflating the view
	 */
	public AdStaticView(Context context, AttributeSet attrs) {
		super(context, attrs);
		featureManager = new FeatureManager(featureCallback, mOptions.spaceId);
	}

	/**
	 * Constructor used when inflating the view from XML.
	 * 
	 * @param context
	 *            application context. Shouldn't be <code>null</code>.
	 * 
	 * @param attrs
	 *            the attributes of the XML tag that is inflating the view
	 * @param defStyle
	 *            The default style to apply to this view. If 0, no style will
	 *            be applied (beyond what is included in the theme). This may
	 *            either be an attribute resource, whose value will be retrieved
	 *            from the current theme, or an explicit style resource.
	 */
	public AdStaticView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		featureManager = new FeatureManager(featureCallback, mOptions.spaceId);
	}

	/**
	 * Loads banners for the given request.
	 */
	public final void showBanners(AdRequest adRequest) {

		// The request is stored before loading so the load picks it up.
		mOptions.adRequest = adRequest;
		mController.loadBanners(0L);
	}

	public final boolean isPaused() {
		return mController.paused;
	}

	public final void pause() {
		mController.pause();
	}

	public final void resume() {
		mController.resume();
	}

	public final Long getDuration() {
		return mOptions.refreshRate;
	}

	public final String getSpaceId() {
		return mOptions.spaceId;
	}

	public final void setSpaceId(String id) {
		mOptions.spaceId = id;
	}

	public final String getPartnerId() {
		return mOptions.partnerId;
	}

	public final void setPartnerId(String id) {
		mOptions.partnerId = id;
	}

	public final boolean isTestmode() {
		return mOptions.testMode;
	}

	public final void setTestmode(boolean testmode) {
		mOptions.testMode = testmode;
	}

	public final boolean isDebugMode() {
		return mOptions.debug;
	}

	public final void setDebugMode(boolean debug) {
		mOptions.debug = debug;
	}


	public final boolean isCurrentlyAnimated() {
		return isAnimationInProgress(); 
	}

	/** Enables ad links to open in built-in in-app browser Enabled by default */
	private boolean useInternalBrowser = true;

	public final void setUseInternalBrowser(boolean useInternalBrowser) {
		this.useInternalBrowser = useInternalBrowser;

		// A class-level setter, so the choice does not stay with this instance.
		OrmmaView.setUseInternalBrowser(useInternalBrowser);
	}

	public final boolean isUseInternalBrowser() {

		return useInternalBrowser;
	}

	public final void setDuration(Long seconds) {

		// Clamped to 1..5000 seconds, e.g. 0 becomes 1 and 9000 becomes 5000. A null argument
		// throws NullPointerException when unboxed.
		if (seconds < 1)
			seconds = 1L;

		if (seconds > 5000)
			seconds = 5000L;

		mOptions.refreshRate = seconds;
	}


	/**
	 * Overridden only to make the method final.
	 */
	@Override
	public final void setListener(AdListener adListener) {
		super.setListener(adListener);
	}

	@Override
	public final void clearListener() {
		super.clearListener();
	}

	private static final String TAG = "AdStaticView";

	public final boolean setFeatureListener(String feature, Object callback) {

		// Accepted only for an OnCloseListener whose feature has been granted through addFeature;
		// returns whether it was taken. A rejected callback leaves the previous listener in place.
		boolean suppress = callback instanceof OnCloseListener && featureManager.isGranted(feature);

		if (suppress) {
			closeListener = (OnCloseListener) callback;
		}

		return suppress;
	};

	public final void addFeature(String feature) {
		featureManager.grantFeature(feature);
	};

	/**
	 * Creates the hidden close button and its click listener.
	 * 
	 * @return new close button
	 */
	private ImageButton createCloseButton() {

		StateListDrawable frames = new StateListDrawable();
		BitmapDrawable drawableNormal = new BitmapDrawable(DeviceUtil.loadBitmap(getContext(), "close.png", true));

		// The only entry is for the not-pressed state, so no drawable matches while the button is
		// pressed.
		frames.addState(new int[] { -android.R.attr.state_pressed }, drawableNormal);

		ImageButton btnCloseAd = new ImageButton(getContext());
		btnCloseAd.setBackgroundDrawable(frames);

		btnCloseAd.setOnClickListener(closeClickListener);

		// hide it for now
		btnCloseAd.setVisibility(View.GONE);
		return btnCloseAd;
	}

	private OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// With a listener, dismissing is left to it; its later call to dismiss() then reports
			// onCloseSuccess.
			if (closeListener != null) {
				// let know the propper listener that we're going to remove the
				// view
				closeListener.onCloseRequested(v);
			} else {
				// perform default behaviour otherwise
				dismiss();
			}
		}
	};

	/**
	 * Layout parameters for the close button, aligned to the parent's right.
	 * 
	 * @return new layout parameters suitable for LayoutRelative
	 */
	private RelativeLayout.LayoutParams createLayoutParams() {

		float screenRatio = DeviceUtil.getDensity(getContext());
		// Pixels are density times 32 dp, truncated, e.g. 1.5 gives 48 px and 2.625 gives 84 px.
		int buttonSize = (int) (screenRatio * buttonSizeDp);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return rl;
	}

	/**
	 * Notifies the close listener, then dismisses the view.
	 */
	@Override
	public final void dismiss() {

		// Reported before super.dismiss(), so the listener still sees the view in place.
		if (closeListener != null) {
			// finally we give chance to dismiss the view
			closeListener.onCloseSuccess(this);
		}

		super.dismiss();
	}

	// Static helpers working on a given view.

	public static AdConfig getOptions(AdStaticView view) {
		// Static helpers that reach a given view's options and close-button field.
		return view.mOptions;
	}

	public static boolean alwaysTrue(AdStaticView view, boolean value) {
		return true;
	}

	public static ImageButton getCloseButtonView(AdStaticView view) {
		return view.actionButton;
	}

	/**
	 * Returns the button it stored, so it can be used inline.
	 */
	public static ImageButton setCloseButtonWidget(AdStaticView view, ImageButton closeButton) {
		view.actionButton = closeButton;
		return closeButton;
	}

	/**
	 * Builds the same hidden close button as createCloseButton.
	 */
	public static ImageButton newCloseButton(AdStaticView view) {
		StateListDrawable frames = new StateListDrawable();
		frames.addState(new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(DeviceUtil.loadBitmap(view.getContext(), "close.png", true)));

		ImageButton btnCloseAd = new ImageButton(view.getContext());
		btnCloseAd.setBackgroundDrawable(frames);
		btnCloseAd.setOnClickListener(view.closeClickListener);
		btnCloseAd.setVisibility(View.GONE);
		return btnCloseAd;
	}

	/**
	 * Same size rule and right alignment as createLayoutParams.
	 */
	public static RelativeLayout.LayoutParams newCloseButtonLayoutParams(AdStaticView view) {
		float screenRatio = DeviceUtil.getDensity(view.getContext());
		int buttonSize = (int) (screenRatio * buttonSizeDp);

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		return rl;
	}

	public static ImageButton closeButtonOf(AdStaticView view) {
		return view.actionButton;
	}

	public static ImageButton findCloseButton(AdStaticView view) {
		return view.actionButton;
	}
}
