/*
 * Hosts one ad page in a WebView and serves as the native side of its two JavaScript bridges. Page
 * calls expand, resize and close the view, and network and sensor readings flow back into the page
 * through fireEvent. loadComponent records the component's click settings and loads its content,
 * and the web view client calls onReady and onClick as pages finish and links are followed. Size
 * changes save the default layout sizes of this view, and of a DualWebView parent, so that close
 * can restore them. Links open either in BrowserActivity or through an ACTION_VIEW intent.
 */
package com.mad.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mad.ad.BaseFloatingLayout;
import com.mad.ad.BrowserActivity;
import com.mad.ad.simple.BannerLayout;

import unnamed.AdComponent;
import unnamed.BaseWebViewClient;
import unnamed.BrowserControl;
import unnamed.DeviceUtil;
import unnamed.DualWebView;
import unnamed.OrmmaDisplayController;
import unnamed.OrmmaNetworkController;
import unnamed.UrlComponent;

/**
 * Ad web view with JavaScript on. The page reaches the display controller as "ormmaDisplay" and
 * the network controller as "ormmaNetwork"; events reach the page through {@link #fireEvent}.
 */
public class OrmmaView extends WebView {

    /** Class-level browser switch; links open in the in-app browser unless set to false. */
    private static boolean useInternalBrowser = true;

    /** Settings of the loaded component. */
    public final AdSettings adSettings = new AdSettings();

    /**
     * Receives click, expand, resize and close callbacks. Every call checks it for null, so it may
     * stay unset.
     */
    private BannerLayout.AdListener listener;
    /**
     * Set by a floating layout and cleared by removeWrapperListeners; onReady does nothing while
     * it is null.
     */
    private WrapperListener wrapperListener;
    /** Per-view browser choice; null leaves it to the class-level switch. */
    private Boolean openInBrowser;
    /**
     * Each controller is created once per view, exposed to the page in the constructor, and
     * released in onDetachedFromWindow.
     */
    private OrmmaDisplayController displayController;
    private OrmmaNetworkController networkController;
    /**
     * expanded and resized are never both true. When both are false the view is in its default
     * state: setSize saves the sizes to restore, and close hides the view.
     */
    private boolean expanded, resized, finished;
    /**
     * Layout sizes (pixels or layout constants such as MATCH_PARENT) saved when leaving the
     * default state. The banner pair is saved only when the parent is a DualWebView.
     */
    private int defaultWidth, defaultHeight, bannerWidth, bannerHeight;

    public OrmmaView(Context context) {
        super(context);
        // The ad script must be able to run for the ormmaDisplay and ormmaNetwork objects to be of
        // any use.
        getSettings().setJavaScriptEnabled(true);
        displayController = new OrmmaDisplayController(this);
        networkController = new OrmmaNetworkController(this);
        addJavascriptInterface(displayController, "ormmaDisplay");
        addJavascriptInterface(networkController, "ormmaNetwork");
        // This client's onPageFinished leads to onReady, and its link handling leads to onClick.
        setWebViewClient(new BaseWebViewClient());
    }

    /**
     * Ready call of a floating layout: runs its onReadyFired once the page has loaded.
     */
    public static class WrapperListener {
        private BaseFloatingLayout layout;

        public WrapperListener(BaseFloatingLayout layout) {
            this.layout = layout;
        }

        public void onReady() {
            layout.onReadyFired();
        }
    }

    /**
     * Click settings of a component: format, handler and target (as a Boolean, null when absent).
     */
    public static final class AdSettings {
        /**
         * Filled only by loadComponent; until then all three getters return null.
         */
        private String adType, clickAction;
        private Boolean openExternal;

        public String getAdType() {
            return adType;
        }

        public String getClickAction() {
            return clickAction;
        }

        public Boolean getOpenExternal() {
            return openExternal;
        }
    }

    public static void setUseInternalBrowser(boolean useInternal) {
        useInternalBrowser = useInternal;
    }

    public void setListener(BannerLayout.AdListener listener) {
        this.listener = listener;
    }

    public void setWrapperListener(WrapperListener wrapperListener) {
        this.wrapperListener = wrapperListener;
    }

    public void removeWrapperListeners() {
        wrapperListener = null;
    }

    public void setOpenInBrowser(Boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    public boolean isExternalByDefault() {
        // A per-view value wins. With null the class switch decides; for example, the default
        // useInternalBrowser of true gives false, so links go to BrowserActivity.
        return openInBrowser != null ? openInBrowser : !useInternalBrowser;
    }

    /** True once the page closed the view in its default state. */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Loads the component: a url component by its URL, others as HTML markup.
     */
    public void loadComponent(AdComponent component) {
        adSettings.adType = component.getFormat();
        adSettings.clickAction = component.getHandler();
        // A missing target stays null rather than becoming false, so readers of getOpenExternal
        // can tell an unset target from an explicit one.
        adSettings.openExternal = component.getTarget() == null ? null : Boolean.valueOf(component.getTarget());
        // getSize() is what gets loaded: as a URL for a UrlComponent, otherwise as HTML markup
        // with no base URL. Both paths end in onPageFinished and so in onReady.
        if (component instanceof UrlComponent) {
            loadUrl(component.getSize());
        } else {
            loadDataWithBaseURL(null, component.getSize(), "text/html", "UTF-8", null);
        }
    }

    /** The page has loaded: runs the wrapper listener's ready call. */
    public void onReady() {
        if (wrapperListener != null) {
            wrapperListener.onReady();
        }
    }

    /** Reports a followed link to the ad listener. */
    public void onClick() {
        if (listener != null) {
            listener.onClick();
        }
    }

    /**
     * Opens the URL in the in-app browser with the given controls, or in the external browser when
     * that is the default.
     */
    public void open(String url, boolean back, boolean forward, boolean refresh) {
        // Here forward is honoured as passed, whereas openWithTarget ties it to back.
        if (isExternalByDefault()) {
            view(url, null);
        } else {
            browse(url, back, forward, refresh);
        }
    }

    /**
     * Opens the URL in the external browser or in the in-app browser, where back also shows
     * forward; the browser has no menu.
     */
    public void openWithTarget(String url, boolean back, boolean refresh, boolean menu, boolean external) {
        // external is taken as given; isExternalByDefault is not consulted.
        if (external) {
            view(url, null);
        } else {
            browse(url, back, back, refresh);
        }
    }

    private void browse(String url, boolean back, boolean forward, boolean refresh) {
        // Each control flag travels as a boolean extra keyed by that control's text, which
        // BrowserActivity reads back with the same key. Close is not sent, so it shows by its
        // default.
        getContext().startActivity(new Intent(getContext(), BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_URL, url)
                .putExtra(BrowserControl.BACK.getText(), back)
                .putExtra(BrowserControl.FORWARD.getText(), forward)
                .putExtra(BrowserControl.REFRESH.getText(), refresh));
    }

    /** Hands the audio to a player app; the play options are left to it. */
    public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean inline,
            String startStyle, String stopStyle) {
        view(url, "audio/*");
    }

    /** Hands the video to a player app; the play options are left to it. */
    public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls, boolean loop,
            String position, String startStyle, String stopStyle) {
        view(url, "video/*");
    }

    private void view(String url, String type) {
        // With a null type the intent resolves by URI alone; a MIME type limits the choice to apps
        // for that media.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), type));
    }

    /** Expands the view (and its banner) to width x height dp and reports onExpand. */
    public void expand(int width, int height) {
        // setSize runs before the flags change, because it saves the default sizes only while both
        // flags are still false.
        setSize(width, height);
        expanded = true;
        // Clearing resized makes a later close restore through the expanded branch, using the
        // default sizes saved before the first change.
        resized = false;
        if (listener != null) {
            listener.onExpand();
        }
    }

    /** Resizes the view (and its banner) to width x height dp and reports onResize. */
    public void resize(int width, int height) {
        setSize(width, height);
        resized = true;
        expanded = false;
        if (listener != null) {
            listener.onResize();
        }
    }

    /**
     * Closes an expanded or resized view back to its default size with onExpandClose or
     * onResizeClose; in the default state it hides the view and finishes it.
     */
    public void close() {
        // The checks run in the order expanded, resized, default. For example, resize then expand
        // leaves expanded true and resized false, so close restores the original size and reports
        // only onExpandClose.
        if (expanded) {
            resetExpansion();
            if (listener != null) {
                listener.onExpandClose();
            }
        } else if (resized) {
            resetLayout();
            if (listener != null) {
                listener.onResizeClose();
            }
        } else {
            // GONE also removes the view from layout, so it takes no space.
            setVisibility(GONE);
            finished = true;
        }
    }

    /**
     * Does nothing unless expanded; a restore clears both flags.
     */
    public void resetExpansion() {
        if (expanded) {
            restoreSize();
        }
    }

    /**
     * Does nothing unless resized; a restore clears both flags.
     */
    public void resetLayout() {
        if (resized) {
            restoreSize();
        }
    }

    /** Sizes the view, and the banner around it where it sits in one, to width x height dp. */
    private void setSize(int width, int height) {
        // The banner is the direct parent only when that parent is a DualWebView; any other parent
        // is left alone.
        View banner = getParent() instanceof DualWebView ? (View) getParent() : null;
        // Defaults are saved only when leaving the default state, so going from resize straight to
        // expand does not overwrite them with the resized size.
        if (!expanded && !resized) {
            defaultWidth = getLayoutParams().width;
            defaultHeight = getLayoutParams().height;
            if (banner != null) {
                bannerWidth = banner.getLayoutParams().width;
                bannerHeight = banner.getLayoutParams().height;
            }
        }
        // Converts dp to pixels by truncation. For example, 320 x 50 dp at density 1.5 gives 480 x
        // 75 px, and 33 dp gives 49 px because 49.5 is truncated.
        float density = DeviceUtil.getDensity(getContext());
        setSize(this, (int) (width * density), (int) (height * density));
        if (banner != null) {
            setSize(banner, (int) (width * density), (int) (height * density));
        }
    }

    private void restoreSize() {
        setSize(this, defaultWidth, defaultHeight);
        // The parent is checked again rather than remembered, so a view moved out of its banner
        // restores only itself.
        if (getParent() instanceof DualWebView) {
            setSize((View) getParent(), bannerWidth, bannerHeight);
        }
        expanded = resized = false;
    }

    private static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Needs layout params already set, as a view added to a parent has. The params are edited
        // in place and set back so the parent lays the view out again.
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Fires an event into the page as ormma.fireEvent(event, args...); each argument is written
     * as a JavaScript literal. Runs on the main thread.
     */
    public void fireEvent(String event, Object... args) {
        // Arguments are appended by toString as they are, so strings must arrive already quoted.
        // For example, fireEvent("tiltChange", 1.0f, 2.0f, 3.0f) runs
        // ormma.fireEvent('tiltChange',1.0,2.0,3.0).
        StringBuilder js = new StringBuilder("ormma.fireEvent('").append(event).append('\'');
        for (Object arg : args) {
            js.append(',').append(arg);
        }
        // The null callback discards whatever the script returns.
        evaluateJavascript(js.append(')').toString(), null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops sensors, receivers and listening before detaching, so nothing keeps firing into a
        // view that has left the window.
        displayController.release();
        networkController.stopListening();
        super.onDetachedFromWindow();
    }
}
