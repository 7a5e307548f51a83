package com.mad.ad.simple;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mad.ad.AdRequest;
import com.mad.ad.AdResponseStatus;
import com.mad.ad.Dimension;
import com.mad.view.OrmmaView;

import unnamed.AdConfig;
import unnamed.AdViewBase;
import unnamed.AnimationProperties;
import unnamed.BannerListener;
import unnamed.BannerLayoutController;
import unnamed.DeviceUtil;
import unnamed.ThreadRegistry;

/**
 * Banner ad view. Loads, rotates, collapses and dismisses ads through its controller.
 */
public class BannerLayout extends AdViewBase {
    protected boolean started;
    /**
     * reference to the Banner Layout Controller
     */
    public BannerLayoutController mController;
    /**
     * reference to the Banner Layout Controller Options
     */
    public AdConfig mOptions = new AdConfig();

    public interface AdListener {
        public void onReady();

        public void onResize();

        public void onExpand();

        public void onResizeClose();

        public void onExpandClose();

        public void onClick();

        public void onGetResponse(AdResponseStatus status);

    }

    /**
     * Constructor used when the view is declared in an XML layout file.
     *
     * @param context      context of the activity calling the view
     * @param attrs        XML attributes holding the ad configuration
     */
    public BannerLayout(Context context, AttributeSet attrs) {
        // Java requires super(...) to run first, so the dimension comes from a separate AdConfig
        // parse. The field initializer for mOptions runs only after super returns, and the next
        // line replaces its value.
        super(context, attrs, new AdConfig(attrs).dimension);
        mOptions = new AdConfig(attrs);
        mController = new BannerLayoutController(this);
        // Autoload starts the first load while the constructor is still running. The view stays
        // GONE here, and nothing in this class makes it visible.
        if (mOptions.autoload)
            mController.loadBanners(0L);
        this.setVisibility(View.GONE);
    }

    /**
     * Constructor used when the view is declared in an XML layout file.
     *
     * @param context  activity Context
     * @param attrs    attributes for construction
     * @param defStyle XML style
     */
    public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, new AdConfig(attrs).dimension);
        mOptions = new AdConfig(attrs);
        mController = new BannerLayoutController(this);
        if (mOptions.autoload)
            mController.loadBanners(0L);

        this.setVisibility(View.GONE);
    }

    /**
     * Constructor used when defining the view in code.
     *
     * @param activity   Context
     * @param dimension  Width and Height for view
     * @param partner    partner identification
     * @param space      space identification
     */
    public BannerLayout(Context activity, Dimension dimension, String partner, String space) {
        this(activity, dimension, partner, space, false, false);
    }

    /**
     * Constructor used when defining the view in code.
     *
     * @param activity    Context
     * @param dimension   Width and Height for view
     * @param partner     partner identification
     * @param space       space identification
     * @param testMode    enable ad testing
     * @param debugMode   enable debug mode
     */
    public BannerLayout(Context activity, Dimension dimension, String partner, String space, boolean testMode, boolean debugMode) {
        // mOptions here is still the empty AdConfig from the field initializer; each option is
        // filled in after super returns.
        super(activity, dimension);
        mOptions.partnerId = partner;
        mOptions.spaceId = space;
        mOptions.testMode = testMode;
        mOptions.debug = debugMode;
        mOptions.dimension = dimension;
        mOptions.maxDimension = DeviceUtil.scaleDimension(activity, dimension);
        // The controller is created only after all options are set, so it never sees an empty
        // AdConfig.
        mController = new BannerLayoutController(this);
        this.setVisibility(View.GONE);
    }

    /**
     * Constructor that sets a URL to load instead of the default one.
     *
     * @param activity    Context
     * @param dimension   Width and Height for view
     * @param partner     partner identification
     * @param space       space identification
     * @param adUrl       URL to display
     * @param testMode    enable ad testing
     */
    @Deprecated
    public BannerLayout(Context activity, Dimension dimension, String partner, String space, String adUrl, boolean testMode) {
        // The delegated constructor never starts a load, so adUrl and useDefaultUrl are in place
        // before any load can begin.
        this(activity, dimension, partner, space, testMode, false);
        mOptions.adUrl = adUrl;
        mOptions.partnerId = partner;
        mOptions.spaceId = space;
        mOptions.useDefaultUrl = false;
    }

    /**
     * Constructor used when defining the view in code.
     *
     * @param activity    Context
     * @param dimension   Width and Height for view
     * @param partner     partner identification
     * @param space       space identification
     * @param testMode    enable ad testing
     * @param debugMode   enable debug mode
     * @param autoLoad    autoLoad the banner ad
     */
    public BannerLayout(Context activity, Dimension dimension, String partner, String space, boolean testMode, boolean debugMode, boolean autoLoad) {
        // Loading starts only after the delegated constructor has set every option.
        this(activity, dimension, partner, space, testMode, debugMode);
        mOptions.autoload = autoLoad;
        mOptions.adRequest = new AdRequest.Builder().getRequest();
        if (autoLoad)
            mController.loadBanners(0L);
    }

    /**
     * Begins rotation for the ad, picking a random animation when none is configured.
     */
    public final void startRotation() {
        // A configured animation type takes the place of the random animation.
        if (mOptions.animationType == null) {
            // Math.random() is in [0, 1), so r is 1 to 4 with equal odds. For example, 0.6 * 4 + 1
            // = 3.4 truncates to 3, which selects HORIZONTAL_LEFT; 4 falls to the default.
            int r = (int) ((Math.random() * 4) + 1);

            AnimationProperties.AnimationType animationType;

            switch (r) {
                case 1:
                    animationType = AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP;
                    break;
                case 2:
                    animationType = AnimationProperties.AnimationType.ANIMATION_HORIZONTAL_RIGHT;
                    break;
                case 3:
                    animationType = AnimationProperties.AnimationType.ANIMATION_HORIZONTAL_LEFT;
                    break;
                default:
                    animationType = AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN;
                    break;
            }

            super.rotate(animationType, mOptions.refreshRate);
        } else {
            super.rotate(mOptions.animationType, mOptions.refreshRate);
        }
    }

    /**
     * Called to reset the view on collapse back to smaller banner view
     */
    public void collapse() {
        // Both web views are reset, so neither is left expanded after a collapse.
        firstWebView.resetExpansion();
        firstWebView.resetLayout();
        secondWebView.resetExpansion();
        secondWebView.resetLayout();
    }

    /**
     * Assign an instance of AdRequest to target specific ad content
     *
     * @param adRequest AdRequest instance
     */
    public void setAdRequest(AdRequest adRequest){
        mOptions.adRequest = adRequest;
    }

    /**
     * Obtain the AdRequest Instance if one was defined
     * @return reference to an AdRequest
     */
    public AdRequest getAdRequest(){
        return mOptions.adRequest;
    }

    /**
     * Get the AdConfig object used by this view instance.
     *
     * @return the options of this view
     */
    public AdConfig getOptions() {
        return mOptions;
    }

    /**
     * Adds a listener to the controller's banner listeners unless it is already registered.
     *
     * @param bannerListener listener to add
     */
    public void addWrapperListener(BannerListener bannerListener) {
        // The check uses equals(), so registering the same listener twice adds it only once.
        if (!mController.listeners.contains(bannerListener)) {
            mController.listeners.add(bannerListener);
        }
    }

    /**
     * Sets the listener that receives the ad events.
     *
     * @param listener reference to interface to handle events
     */
    public void setListener(AdListener listener) {
        mController.adListener = listener;
    }

    /**
     * Remove the listener that receives the ad events.
     */
    public void clearListener() {
        mController.adListener = null;
    }

    /**
     * Stops the controller, collapses and detaches this view, and removes all listeners.
     * The view has to be rebuilt afterwards.
     */
    public void dismiss() {
        // Clearing active first means the onDetachedFromWindow call triggered by removeView below
        // skips the hold and pause handling.
        mController.active = false;
        Log.d("BannerLayoutController", "MADNET View destroyed");
        for (Thread thread : mController.threadRegistry.threads.values()) {
            ThreadRegistry.interruptThread(thread);
        }
        mController.bannerLayout.collapse();
        // The view is removed only when its parent is a ViewGroup; with no parent, nothing is
        // detached.
        if (mController.bannerLayout.getParent() != null && mController.bannerLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mController.bannerLayout.getParent()).removeView(mController.bannerLayout);
        }
        mController.adListener = null;
        mController.listeners.clear();
    }

    @Override
    public void onDetachedFromWindow() {
        // After dismiss() sets active to false, detaching does nothing beyond the super call.
        if (mController.active) {
            // hold the demonstration thread instead of pausing when listeners are present
            if (mController.hasListeners()) {
                // The held flag ensures the thread is interrupted only once, even if the view is
                // detached again before it is reattached.
                if (!mController.held) {
                    mController.held = true;
                    mController.threadRegistry.interrupt("MADNET Demostration Thread");
                }
            } else {
                mController.pause();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachedToWindow() {
        // super runs first here, the reverse of detach, where the controller is handled before
        // super.
        super.onAttachedToWindow();
        if (mController.active) {
            if (mController.hasListeners()) {
                // held is cleared before notifyAll, so the woken threads see false when they check
                // it.
                mController.held = false;
                // wake the threads waiting on the shared "hold" lock
                synchronized ("hold") {
                    "hold".notifyAll();
                }
            } else {
                // This resume mirrors the pause on detach for the case with no listeners.
                mController.resume();
            }
        }

    }

    /**
     * Sets the wrapper listener on both web views.
     *
     * @param wrapperListener event handler
     */
    public void setWrapperListener(OrmmaView.WrapperListener wrapperListener) {
        // Both web views share one wrapper listener, so events arrive no matter which view is
        // showing.
        firstWebView.setWrapperListener(wrapperListener);
        secondWebView.setWrapperListener(wrapperListener);
    }

    /**
     * Removes the wrapper listeners from both web views.
     */
    public void clearWrapperListener() {
        firstWebView.removeWrapperListeners();
        secondWebView.removeWrapperListeners();
    }
}
