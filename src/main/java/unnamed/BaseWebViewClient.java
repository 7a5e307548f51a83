/*
 * Passes finished pages and followed links of an OrmmaView back to that view. It must be set only
 * on OrmmaView instances, since both callbacks cast the WebView.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mad.view.OrmmaView;

/**
 * Client of the ad web views: a loaded page makes the view ready, and a followed link is a click
 * routed through {@link RedirectManager} off the main thread.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        ((OrmmaView) view).onReady();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        final OrmmaView ormmaView = (OrmmaView) view;
        ormmaView.onClick();
        // Redirect handling runs on a new thread, off the main thread. Returning true stops the
        // WebView from loading the link itself.
        new Thread() {
            @Override
            public void run() {
                new RedirectManager(ormmaView, url).openUrl(true, true, true);
            }
        }.start();
        return true;
    }
}
