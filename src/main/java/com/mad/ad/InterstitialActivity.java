/*
 * Ad screen that shows a single ad component in the base class's web view. onCreate reads the
 * delay and installs a WebViewClient that starts the delay when a page finishes loading and
 * finishes the activity on a load error. onStart then reads the component group and browser flag
 * from the intent and loads the component. Back presses do nothing.
 */
package com.mad.ad;

import android.os.Bundle;
import android.webkit.WebView;

import com.mad.ad.simple.BannerLayout;

import java.util.List;

import unnamed.AdActivityBase;
import unnamed.AdComponent;
import unnamed.BaseWebViewClient;
import unnamed.ComponentGroup;

public final class InterstitialActivity extends AdActivityBase {

    private static String bannerExtraKey = "banner_to_load";
    private static String browserExtraKey = "browser";
    private static String delayExtraKey = "delay";
    private static String sharedKey;

    /**
     * Value passed to startDelay once the page has loaded. It stays 0 when the intent carries no
     * delay.
     */
    private Long delayMillis = 0L;
    private Boolean openInBrowser = true;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing delay, or an intent without extras, reads as 0.
        delayMillis = getIntent().getLongExtra(delayExtraKey, 0L);

        adWebView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public final void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);

                // Skips the delay when the web view already reports itself finished.
                if (!InterstitialActivity.this.adWebView.isFinished()) {
                    InterstitialActivity.this.startDelay(InterstitialActivity.this.delayMillis);
                }
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);

                // Any load error closes the ad screen instead of leaving a broken page.
                InterstitialActivity.this.finish();
            }
        });
    }

    @Override
    protected final void onStart() {

        super.onStart();

        final Bundle extras = getIntent().getExtras();

        // Without extras nothing is loaded, and openInBrowser keeps its field default of true.
        if (extras == null) {
            return;
        }

        ComponentGroup componentGroup = (ComponentGroup) extras.getSerializable(bannerExtraKey);
        // Defaults to true when the key is absent. The flag reaches the web view before the
        // component loads.
        openInBrowser = extras.getBoolean(browserExtraKey, true);

        adWebView.setOpenInBrowser(openInBrowser);

        List<AdComponent> components = componentGroup.getComponents();

        // Only a group of exactly one component is shown. An empty or multi-component group leaves
        // the web view blank.
        if (components.size() != 1) {
            return;
        }

        AdComponent component = components.get(0);

        adWebView.loadComponent(component);
    }

    @Override
    public final void onBackPressed() {
        // Back presses are ignored so the ad cannot be closed this way
    }

    @Override
    public final void setAdListener(BannerLayout.AdListener adListener) {
        super.setAdListener(adListener);
    }

    @Override
    public final void close() {
        super.close();
    }
}
