/*
 * Builds an in-app browser screen in code: a row of buttons above a WebView that takes the rest of
 * the height, then loads the URL extra. Each button sends its control to onControl, which maps
 * back, forward and refresh to WebView navigation and ends the activity for anything else.
 */
package com.mad.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import unnamed.BrowserControl;

/**
 * In-app browser: the page of the "url" extra under a line of text buttons. A control shows when
 * the boolean extra named by its {@link BrowserControl} text is true; close shows unless set false.
 */
public final class BrowserActivity extends Activity {

    public static final String EXTRA_URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout controls = new LinearLayout(this);
        for (final BrowserControl control : BrowserControl.values()) {
            // NONE never gets a button. For the other controls the extra defaults to true only for
            // CLOSE, so close appears unless the caller passes false, while back, forward and
            // refresh appear only when passed true.
            if (control != BrowserControl.NONE
                    && getIntent().getBooleanExtra(control.getText(), control == BrowserControl.CLOSE)) {
                Button button = new Button(this);
                button.setText(control.getText());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onControl(control);
                    }
                });
                // Zero width with weight 1 shares the row equally among however many buttons were
                // added.
                controls.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        layout.addView(controls);
        // Zero height with weight 1 gives the page all the height left under the control row.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void onControl(BrowserControl control) {
        switch (control) {
            case BACK:
                webView.goBack();
                break;
            case FORWARD:
                webView.goForward();
                break;
            case REFRESH:
                webView.reload();
                break;
            // CLOSE and any other control reach this branch and end the activity.
            default:
                finish();
                break;
        }
    }
}
