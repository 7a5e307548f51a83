/*
 * Lays out a full-screen activity in code: an OrmmaView filling a FrameLayout, with a hidden image
 * close button in the top-right corner above it. Subclasses work through adWebView. startDelay
 * reveals the button later, and a click runs close(), which finishes the activity unless a
 * subclass overrides it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaView;

/**
 * Full-screen ad activity: an {@link OrmmaView} filling the screen and a close button hidden until
 * {@link #startDelay} shows it.
 */
public abstract class AdActivityBase extends Activity {

    protected OrmmaView adWebView;

    private ImageButton closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout layout = new FrameLayout(this);
        adWebView = new OrmmaView(this);
        // The web view is added first so that the button, added after it, draws on top.
        layout.addView(adWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = new ImageButton(this);
        closeButton.setImageBitmap(DeviceUtil.loadBitmap(this, "close.png", true));
        // Hidden at start, so the button cannot close the ad until startDelay runs.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        layout.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setContentView(layout);
    }

    /**
     * Shows the close button after the delay.
     *
     * @param ms delay in milliseconds
     */
    public void startDelay(Long ms) {
        // Posting on the button's own queue makes the change run on the main thread. ms is unboxed
        // here, so a null delay throws.
        closeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        }, ms);
    }

    public void setAdListener(BannerLayout.AdListener adListener) {
        // The listener goes to the web view, which reports clicks and expand, resize and close
        // callbacks to it.
        adWebView.setListener(adListener);
    }

    public void close() {
        finish();
    }
}
