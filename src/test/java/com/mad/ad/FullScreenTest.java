/*
 * Runs InterstitialActivity, ImageActivity and BrowserActivity under Robolectric with intents
 * built here, and checks what their views show and how they close. Interstitials get a
 * ComponentGroup of HtmlComponent parts, a browser flag and a delay through the intent; content()
 * reaches the layout each activity set under android.R.id.content. The image test serves a picture
 * from LocalSite, then checks the fit, a pinch zoom, saving, and falling back to an external
 * viewer; the browser test opens through OrmmaView.open and drives the four text-labelled control
 * buttons.
 */
package com.mad.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.mad.view.OrmmaView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.ComponentGroup;
import unnamed.HtmlComponent;

/** InterstitialActivity, ImageActivity and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

    /**
     * Passed in through HtmlComponent.setSize and expected back unchanged as the loaded data.
     */
    private static final String MARKUP = "<html><body>Full screen ad</body></html>";

    /**
     * With one component the markup is loaded; with two, the web view is left empty.
     */
    private static InterstitialActivity interstitial(int components) {
        ComponentGroup group = new ComponentGroup();
        for (int i = 0; i < components; i++) {
            HtmlComponent html = new HtmlComponent();
            html.setSize(MARKUP);
            html.setTimestamp(10000L);
            group.addComponent(html);
        }
        // The 2000 ms delay is checked below: the close button is still hidden 1900 ms after the
        // page finishes and visible at 2000 ms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialActivity.class)
                .putExtra("banner_to_load", group).putExtra("browser", false).putExtra("delay", 2000L);
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    }

    private static ViewGroup content(Activity activity) {
        // The first child of the content frame, i.e. the layout the activity set.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void interstitialShowsItsAdAndClosesAfterDelay() {
        InterstitialActivity activity = interstitial(1);
        OrmmaView web = (OrmmaView) content(activity).getChildAt(0);
        View close = content(activity).getChildAt(1);
        assertEquals(MARKUP, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // The shadow web view loads nothing, so the page-finished callback that starts the delay
        // is called by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, close.getVisibility());
        // Back does not finish the interstitial, even with close visible.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        close.performClick();
        assertTrue(activity.isFinishing());

        InterstitialActivity failing = interstitial(1);
        WebView failingWeb = (WebView) content(failing).getChildAt(0);
        // A load error finishes the activity at once.
        shadowOf(failingWeb).getWebViewClient().onReceivedError(failingWeb, -2, "host lookup", "http://127.0.0.1/");
        assertTrue(failing.isFinishing());

        // Without extras the web view is still built, but nothing is loaded into it.
        InterstitialActivity bare = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        assertNull(shadowOf((WebView) content(bare).getChildAt(0)).getLastLoadDataWithBaseURL());

        InterstitialActivity blank = interstitial(2);
        WebView blankWeb = (WebView) content(blank).getChildAt(0);
        assertNull(shadowOf(blankWeb).getLastLoadDataWithBaseURL());
        assertNull(shadowOf(blankWeb).getLastLoadedUrl());
    }

    @Test
    public void imageActivityShowsZoomsSavesAndCloses() throws Exception {
        // Serves the test image; stopped in finally whatever happens.
        LocalSite site = new LocalSite();
        try {
            // Saving needs both the write permission and mounted storage.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Intent intent = new Intent().putExtra("url_to_load", site.url("/promo.png"));
            ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
            ZoomableImageView image = activity.zoomableImageView;
            // Waits for the downloaded bitmap, which is 640 px wide.
            assertEquals(640, BannerRig.await(image::getBitmap).getWidth());
            // Lets layout run so the initial matrix is in place.
            shadowOf(Looper.getMainLooper()).idle();
            // Maps the 640x1600 image through the matrix: it must lie inside the view and be
            // centred within 1 px, and fitted is the scale that fitting chose.
            RectF shown = new RectF(0, 0, 640, 1600);
            image.getImageMatrix().mapRect(shown);
            assertTrue(shown + " in " + image.getWidth() + "x" + image.getHeight(),
                    new RectF(0, 0, image.getWidth(), image.getHeight()).contains(shown));
            assertEquals(image.getWidth() / 2f, shown.centerX(), 1);
            assertEquals(image.getHeight() / 2f, shown.centerY(), 1);
            float fitted = shown.width() / 640;

            long t = SystemClock.uptimeMillis();
            // The second finger lands 200 px from the first and then spreads to 300 and 600,
            // tripling the span, so the scale must rise above 1.5 times fitted.
            image.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            image.onTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
            image.onTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 300));
            image.onTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 600));
            float[] matrix = new float[9];
            image.getImageMatrix().getValues(matrix);
            assertTrue(matrix[0] > 1.5f * fitted);

            // Child 0 saves and child 1 closes.
            ViewGroup buttons = activity.findViewById(37453);
            buttons.getChildAt(0).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(ask).getView()).setText("promo");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the posted save and the dialog that reports it.
            shadowOf(Looper.getMainLooper()).idle();
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "promo.png");
            assertTrue(saved.length() > 0);
            assertEquals("File sucessfully stored!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            // The media-scanner broadcast carries the saved file's path.
            Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(saved.getPath(), scan.getData().getPath());

            // Without the permission, the same button hands the image URL to an ACTION_VIEW
            // activity instead of saving.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            buttons.getChildAt(0).performClick();
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(site.url("/promo.png"), viewer.getDataString());

            buttons.getChildAt(1).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            site.stop();
        }
    }

    /** A two-finger event with the fingers span pixels apart. */
    private static MotionEvent pinch(long t, int action, float span) {
        // Pointer ids 0 and 1 both sit at y 100, at x 100 and 100 + span, e.g. 100 and 300 for a
        // span of 200.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            pp[i].id = i;
            pc[i].x = 100 + i * span;
            pc[i].y = 100;
        }
        return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void inAppBrowserControlsWork() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts BrowserActivity from the host, and that started intent is used to build it.
        new OrmmaView(host).open("http://127.0.0.1/first", true, true, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        ViewGroup layout = content(browser);
        ViewGroup controls = (ViewGroup) layout.getChildAt(0);
        WebView web = (WebView) layout.getChildAt(1);
        assertEquals("http://127.0.0.1/first", web.getUrl());
        assertEquals(4, controls.getChildCount());

        // Two history entries give back and forward somewhere to go.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/first");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1/second");
        click(controls, "back");
        assertEquals("http://127.0.0.1/first", web.getUrl());
        click(controls, "forward");
        assertEquals("http://127.0.0.1/second", web.getUrl());
        click(controls, "refresh");
        assertEquals(1, shadowOf(web).getReloadInvocations());
        click(controls, "close");
        assertTrue(browser.isFinishing());
    }

    /**
     * Clicks every child whose text equals text; no match does nothing, and every child must be a
     * Button or the cast fails.
     */
    private static void click(ViewGroup controls, String text) {
        for (int i = 0; i < controls.getChildCount(); i++) {
            if (text.equals(((Button) controls.getChildAt(i)).getText().toString())) {
                controls.getChildAt(i).performClick();
            }
        }
    }
}
