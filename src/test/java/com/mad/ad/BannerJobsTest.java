/*
 * Drives AdStaticView banners inside a Robolectric activity against the server held by BannerRig.
 * The tests check the recorded listener events, visibility, loaded markup and named background
 * threads. setUp builds a fresh rig and a FrameLayout root for each test, tearDown closes the rig,
 * and every banner is registered through rig.track. Outcomes arrive asynchronously, so each
 * assertion follows an await that polls until its state is reached.
 */
package com.mad.ad;

import static com.mad.ad.BannerRig.LIB;
import static com.mad.ad.BannerRig.alive;
import static com.mad.ad.BannerRig.attributes;
import static com.mad.ad.BannerRig.await;
import static com.mad.ad.BannerRig.markup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.mad.view.OrmmaView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Banners against the ad-server stand-in, as an app uses them. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest {

    private static final String DEMONSTRATION = "MADNET Demostration Thread";
    private static final String OK = "onGetResponse(RESPONSE_OK)", ERROR = "onGetResponse(RESPONSE_ERROR)";

    private BannerRig rig;
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        rig = new BannerRig();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /**
     * Builds a 320x50 banner in code for partner7, wires the recording listener, attaches it, and
     * requests with the keyword cars. A null space is used for the error case with no space.
     */
    private AdStaticView banner(String space) {
        AdStaticView view = rig.track(new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner7", space, false, false));
        view.setListener(rig.listener);
        root.addView(view);
        view.showBanners(new AdRequest.Builder().addKeyword("cars").getRequest());
        return view;
    }

    @Test
    public void bannerInCodeRotatesInAndAsksForTheNextAfterItsDisplayTime() {
        // A display time of 300 lets the next request follow soon after the first banner shows,
        // within the test's wait.
        rig.server.setDisplayTime(300);
        AdStaticView view = banner("space9");
        // Taken before the load, because after the rotation this view becomes the active one, as
        // the asserts below check.
        OrmmaView next = view.getNextView();
        // Waits both for the page's ready call and for the rotation animation to end before
        // checking the order of events.
        await(() -> rig.events.contains("onReady") && view.isAnimationEmpty());

        assertEquals(Arrays.asList(OK, "onReady"), rig.events);
        assertEquals("<html><body><p>Ad 1 for space space9, 320x50, keywords: cars</p></body></html>", markup(next));
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(next, view.getActiveView());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.GONE, view.getNextView().getVisibility());

        // The second answer loads into the new next view and carries the same Ad 1 text, with a
        // second OK event.
        await(() -> markup(view.getNextView()) != null);
        assertEquals(markup(next), markup(view.getNextView()));
        assertEquals(Arrays.asList(OK, "onReady", OK), rig.events);
    }

    @Test
    public void bannerFromXmlAttributesAutoloadsAndShowsMadUrl() throws Exception {
        // Every option comes from attributes in the LIB namespace, and autoload makes the request
        // on attach without a call to showBanners.
        AdStaticView view = rig.track(new AdStaticView(activity, attributes(LIB, "space_id", "space9", LIB, "partner_id", "partner7",
                LIB, "dimension", "MAD_SIZE_300x250", LIB, "testmode", "true", LIB, "autoload", "true")));
        view.setListener(rig.listener);
        root.addView(view);
        await(() -> view.getVisibility() == View.VISIBLE && rig.events.contains("onReady"));
        assertEquals("<html><body><p>Ad 1 for space space9, 300x250, keywords: none</p></body></html>",
                markup(view.getActiveView()));

        // Serves the mad_url page locally; the site is stopped only after the banner shows, and
        // the expected markup includes the page's trailing newline.
        LocalSite site = new LocalSite();
        AdStaticView legacy = rig.track(new AdStaticView(activity, attributes(LIB, "dimension", "MAD_SIZE_320x50",
                LIB, "mad_url", site.url("/house"), LIB, "autoload", "true")));
        root.addView(legacy);
        await(() -> legacy.getVisibility() == View.VISIBLE);
        site.stop();
        assertEquals("<html><body>page</body></html>\n", markup(legacy.getActiveView()));

        // Both attribute sets give 300x250 from mad_width and mad_height, whether dimension is
        // custom or absent.
        for (String[] sized : new String[][] { { LIB, "mad_width", "300", LIB, "mad_height", "250", LIB, "dimension", "custom" },
                { LIB, "mad_width", "300", LIB, "mad_height", "250" } }) {
            Dimension size = new AdStaticView(activity, attributes(sized)).getOptions().dimension;
            assertEquals("300x250", size.getWidth() + "x" + size.getHeigth());
        }
    }

    @Test
    public void serverErrorNoContentAndOfflineReportErrorAndHideTheBanner() {
        AdStaticView view = banner("space9");
        await(() -> view.getVisibility() == View.VISIBLE);
        // Status 500 forces the error path for the next request; 0 further down clears the
        // override.
        rig.server.setStatusOverride(500);
        view.showBanners(new AdRequest.Builder().getRequest());
        await(() -> rig.count(ERROR) == 1 && view.getVisibility() == View.GONE);
        assertTrue(alive(view, "MADNET On Error Thread"));

        rig.server.setStatusOverride(0);
        AdStaticView noSpace = banner(null);
        await(() -> rig.count(ERROR) == 2);
        // Puts the device offline for the third banner, which must fail without loading any markup
        // into its next view.
        BannerRig.online(false);
        AdStaticView offline = banner("space9");
        await(() -> rig.count(ERROR) == 3 && alive(offline, "MADNET On Error Thread"));
        assertEquals(View.GONE, noSpace.getVisibility());
        assertEquals(View.GONE, offline.getVisibility());
        assertNull(markup(offline.getNextView()));
        assertEquals(1, rig.count(OK));
    }

    @Test
    public void pauseResumeDetachAttachAndDismiss() {
        AdStaticView view = rig.track(new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner7", "space9", false, false));
        // Uses a wrapper listener instead of an ad listener, so the events asserted next come from
        // the wrapper side.
        view.addWrapperListener(rig.wrapperListener);
        root.addView(view);
        view.showBanners(new AdRequest.Builder().getRequest());
        await(() -> alive(view, DEMONSTRATION));
        assertEquals(Arrays.asList("onBannerLoaded", "onShowableChanged(true)", "onMadAnimationStart", "onMadAnimationEnd"),
                rig.events);

        // Keeps the display thread so the pause check can wait for that very thread to end.
        Thread shown = BannerRig.thread(view, DEMONSTRATION);
        view.pause();
        await(() -> alive(view, "MADNET Pause Thread") && !shown.isAlive());
        assertTrue(view.isPaused());
        view.resume();
        await(() -> alive(view, DEMONSTRATION));

        // Detaching sets held at once, before the hold thread runs; reattaching clears it and
        // display restarts.
        root.removeView(view);
        assertTrue(view.mController.held);
        await(() -> alive(view, "MADNET Hold Thread") && !alive(view, DEMONSTRATION));
        root.addView(view);
        assertFalse(view.mController.held);
        await(() -> alive(view, DEMONSTRATION));

        // dismiss detaches the view and drops the ad listener and all wrapper listeners, after
        // which display stops.
        view.dismiss();
        assertNull(view.getParent());
        assertNull(view.mController.adListener);
        assertTrue(view.mController.listeners.isEmpty());
        await(() -> !alive(view, DEMONSTRATION));

        // The four-argument constructor pauses on detach and resumes on reattach, with no request
        // made.
        AdStaticView plain = rig.track(new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner7", "space9"));
        root.addView(plain);
        root.removeView(plain);
        assertTrue(plain.isPaused());
        root.addView(plain);
        assertFalse(plain.isPaused());
    }
}
