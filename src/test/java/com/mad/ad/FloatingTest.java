/*
 * Drives the floating ad layouts and the mediation adapter against the AdServer of a fresh
 * BannerRig in each test, checking callback order, ad placement over a ListView, animations, the
 * close button and the adapter's counters. setUp grants network permissions and builds a resumed
 * Activity; tearDown closes the rig. Floating layouts go through overList before loading, while
 * the AdMob paths hand the adapter to an AdView through network extras under a label. Results that
 * arrive on SDK threads are waited for with BannerRig.await, which polls while running the main
 * looper.
 */
package com.mad.ad;

import static com.mad.ad.BannerRig.LIB;
import static com.mad.ad.BannerRig.attributes;
import static com.mad.ad.BannerRig.await;
import static com.mad.ad.BannerRig.markup;
import static com.mad.ad.BannerRig.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventExtras;
import com.mad.ad.simple.BannerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AnimationProperties.AnimationType;

/** AdFloatingLayout, AdMobMadAdapter and AdMobFloatingLayout against the ad-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    /**
     * The attribute namespace of the AdMob library, used next to LIB when building XML attributes.
     */
    static final String ADS = "http://schemas.android.com/apk/lib/com.google.ads";
    private BannerRig rig;
    private Activity activity;
    /**
     * This test class's own record, fed by recorder and by the anonymous listeners; separate from
     * rig.events.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        rig = new BannerRig();
        // Granted before the activity and any ad view exist.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** Puts a ListView with items into the layout, the spacer into the list, the ad over it, and all into the activity. */
    private <T extends BaseFloatingLayout> T overList(T layout, ListView list) {
        // Three rows give the list content to drag.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"one", "two", "three"}));
        // -1 is MATCH_PARENT in both directions.
        layout.addView(list, new RelativeLayout.LayoutParams(-1, -1));
        // The list is set first so attachAdViewToContainer has a list to put the spacer into.
        layout.setListView(list);
        layout.attachAdViewToContainer();
        activity.setContentView(layout);
        return layout;
    }

    /**
     * Records only receive and failures, with the error code.
     */
    private AdListener admobRecorder() {
        return new AdListener() {
            public void onReceiveAd(Ad ad) { events.add("receive"); }
            public void onFailedToReceiveAd(Ad ad, com.google.ads.AdRequest.ErrorCode error) { events.add("fail " + error); }
            public void onPresentScreen(Ad ad) {}
            public void onDismissScreen(Ad ad) {}
            public void onLeaveApplication(Ad ad) {}
        };
    }

    private static com.google.ads.AdRequest withAdapter(com.google.ads.AdRequest request, String label, AdMobMadAdapter adapter) {
        // The adapter object itself is the extra; its label has to match the one the mediation
        // side looks up, "mad" throughout this class.
        return request.setNetworkExtras(new CustomEventExtras().addExtra(label, adapter));
    }

    /** Waits up to 2 s until no banner request runs and an adapter's load is (or is no longer) waiting for its banner. */
    private static boolean loadWaiting(boolean waiting) throws InterruptedException {
        // Polls every 10 ms for up to 2 s and gives false if the state never shows up.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
            // Both must hold: no thread named "MADNET Banner Loader Thread" exists, and some stack
            // does (or does not, for false) contain a loadAd frame of AdMobMadAdapter or a nested
            // class of it.
            if (threads.keySet().stream().noneMatch(t -> t.getName().equals("MADNET Banner Loader Thread"))
                    && threads.values().stream().flatMap(Arrays::stream).anyMatch(e -> e.getMethodName().equals("loadAd")
                            && e.getClassName().startsWith(AdMobMadAdapter.class.getName())) == waiting) return true;
        }
        return false;
    }

    @Test
    public void floatingLayoutInCodeShowsBannersOverListAndClosesOnApproval() throws Exception {
        AdFloatingLayout layout = new AdFloatingLayout(activity, Dimension.MAD_SIZE_320x50, "p0", "s0", false, false);
        layout.setSpaceId("space7");
        layout.setPartnerId("partner7");
        layout.setTestmode(true);
        layout.setDebugMode(true);
        // Checked later as the shown ad's duration of 300.
        layout.setDuration(300L);
        layout.setListener(recorder(BannerLayout.AdListener.class, events));
        layout.useCustomClose(true);
        // Header placement, which later shows as a spacer header, the wrapper at the top and the
        // toast-down animation.
        layout.setAdViewPlace(BaseFloatingLayout.IN_HEADER);
        layout.setOnFloatingCloseListener(new AdStaticView.OnCloseListener() {
            public void onCloseRequested(View button) { events.add("close requested"); }
            public void onCloseSuccess(View view) { events.add("closed"); }
        });
        ListView list = new ListView(activity);
        overList(layout, list);
        AdStaticView ad = (AdStaticView) layout.adView;
        // Position 0 is the header spacer; its 50 px height matches the 50 of MAD_SIZE_320x50.
        View spacer = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(50, spacer.getLayoutParams().height);
        // A scroll before any banner is shown starts no animation.
        layout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertNull(layout.mAdWrapperView.getAnimation());

        layout.showBanners(new AdRequest.Builder().getRequest());
        await(() -> ad.getVisibility() == View.VISIBLE);
        // The response callback comes before onReady.
        assertEquals(Arrays.asList("onGetResponse(RESPONSE_OK)", "onReady"), events);
        assertTrue(markup(ad.getActiveView()), markup(ad.getActiveView()).contains("for space space7, 320x50"));
        assertTrue(ad.getOptions().testMode && ad.getOptions().debug);
        assertEquals(300L, (long) ad.getDuration());
        assertEquals(AnimationType.ANIMATION_TOAST_DOWN, ad.getOptions().animationType);
        // In the header the ad wrapper sits at top 0.
        assertEquals(0, layout.mAdWrapperView.getTop());
        assertEquals(View.VISIBLE, layout.mAdCloseButton.getVisibility());

        // A drag starting at y 120 with moves at y 100, 80, 60 and 40 (times t+20 to t+80) moves
        // the content up by 80 px in all, which must hide the ad.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 120, 0));
        for (int y = 100; y >= 40; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        await(() -> ad.getVisibility() == View.GONE);
        // Lifting the finger must bring the ad back, waited for until its show animation has
        // ended.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 40, 0));
        await(() -> ad.getVisibility() == View.VISIBLE && layout.mAdWrapperView.getAnimation().hasEnded());

        // With a close listener, a click only reports "close requested"; the wrapper stays
        // attached until approval.
        layout.mAdCloseButton.performClick();
        assertSame(layout, layout.mAdWrapperView.getParent());
        // Approval removes the wrapper, hides the spacer and reports "closed".
        layout.onCloseApproved();
        assertEquals(Arrays.asList("onGetResponse(RESPONSE_OK)", "onReady", "close requested", "closed"), events);
        assertNull(layout.mAdWrapperView.getParent());
        assertEquals(View.GONE, spacer.getVisibility());
    }

    @Test
    public void floatingLayoutFromXmlAutoloadsInFooter() throws Exception {
        // "true" values are typed as booleans, and the dimension name is passed as a string.
        AdFloatingLayout layout = new AdFloatingLayout(activity, attributes(LIB, "space_id", "s2", LIB, "partner_id", "p2",
                LIB, "dimension", "MAD_SIZE_320x50", LIB, "testmode", "true", LIB, "autoload", "true"));
        // Set before overList, so the spacer becomes a footer and the animation toast-up.
        layout.setAdViewPlace(BaseFloatingLayout.IN_FOOTER);
        ListView list = new ListView(activity);
        overList(layout, list);
        AdStaticView ad = (AdStaticView) layout.adView;
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(AnimationType.ANIMATION_TOAST_UP, ad.getOptions().animationType);

        // Autoload fetches a banner without any showBanners call.
        await(() -> ad.getVisibility() == View.VISIBLE);
        assertTrue(markup(ad.getActiveView()), markup(ad.getActiveView()).contains("for space s2, 320x50"));
        assertTrue(layout.isTestmode());
        // In the footer the wrapper's bottom is the layout's bottom.
        assertEquals(layout.getHeight(), layout.mAdWrapperView.getBottom());
        // Not tracked by the rig, so it is dismissed here.
        layout.dismiss();
    }

    @Test
    public void customCloseWithoutListenerDismissesOnClick() {
        ListView list = new ListView(activity);
        AdFloatingLayout layout = new AdFloatingLayout(activity, Dimension.MAD_SIZE_320x50, "p0", "s0");
        layout.useCustomClose(true);
        layout.addView(new View(activity));
        // With custom close and no close listener, the click removes the wrapper and hides the
        // spacer at once.
        overList(layout, list).mAdCloseButton.performClick();
        assertNull(layout.mAdWrapperView.getParent());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).getVisibility());
    }

    @Test
    public void adapterMediatesMadBannersIntoAdMobView() throws Exception {
        AdMobMadAdapter adapter = new AdMobMadAdapter(activity, Dimension.MAD_SIZE_320x50, "partner1", "space1");
        AdView adView = new AdView(activity, AdSize.BANNER, "unit1");
        activity.setContentView(adView);
        adView.setAdListener(admobRecorder());
        // The keyword is expected to show up in the served markup.
        com.google.ads.AdRequest request = withAdapter(new com.google.ads.AdRequest().addKeyword("cars"), "mad", adapter);

        adView.loadAd(request);
        await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("receive"), events);
        // The adapter's own AdStaticView becomes the AdView's child.
        assertSame(adapter.adView, adView.getChildAt(0));
        assertTrue(markup(adapter.adView.getActiveView()), markup(adapter.adView.getActiveView()).contains("for space space1, 320x50, keywords: cars"));
        // Total, succeeded, failed: one request that succeeded.
        assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(adapter.getTotalCount(), adapter.getSuceedCount(), adapter.getFailedCount()));

        // Reusing the request and the adapter counts a second success, 2, 2, 0, and a second
        // "receive".
        adView.loadAd(request);
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList(2, 2, 0), Arrays.asList(adapter.getTotalCount(), adapter.getSuceedCount(), adapter.getFailedCount()));
        // Adapters are not tracked by the rig, so each test dismisses its own.
        adapter.dismiss();
    }

    @Test
    public void adapterFailsAtOnceOnWrongOrDismissedExtra() {
        CustomEventBannerListener listener = new CustomEventBannerListener() {
            public void onReceivedAd(View view) { events.add("received"); }
            public void onFailedToReceiveAd() { events.add("failed"); }
            public void onClick() {}
        };
        MediationAdRequest request = new MediationAdRequest(new com.google.ads.AdRequest());
        AdMobMadAdapter dismissed = new AdMobMadAdapter(activity, Dimension.MAD_SIZE_320x50, "partner1", "space1");
        dismissed.dismiss();
        // An extra that is not an AdMobMadAdapter fails.
        new AdMobMadAdapter().requestBannerAd(listener, activity, "mad", null, AdSize.BANNER, request, "not an adapter");
        // So does a dismissed adapter; both failures are recorded without running the looper, so
        // they are reported on the calling thread.
        new AdMobMadAdapter().requestBannerAd(listener, activity, "mad", null, AdSize.BANNER, request, dismissed);
        assertEquals(Arrays.asList("failed", "failed"), events);
    }

    @Test
    public void dismissWakesAWaitingLoad() throws Exception {
        // The AdView is never put on screen.
        AdMobMadAdapter adapter = new AdMobMadAdapter(activity, Dimension.MAD_SIZE_320x50, "partner1", "space1");
        AdView adView = new AdView(activity, AdSize.BANNER, "unit1");
        adView.setAdListener(admobRecorder());
        adView.loadAd(withAdapter(new com.google.ads.AdRequest(), "mad", adapter));
        // Waits until the adapter's loadAd is parked waiting for its banner while no loader thread
        // is running.
        assertTrue(loadWaiting(true));

        // Dismissing must release the parked loadAd.
        adapter.dismiss();
        assertTrue(loadWaiting(false));
        // Runs anything posted to the main thread, so a late callback would show up in events.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), events);
        // The request counts in the total, but neither as success nor as failure.
        assertEquals(Arrays.asList(1, 0, 0), Arrays.asList(adapter.getTotalCount(), adapter.getSuceedCount(), adapter.getFailedCount()));
    }

    @Test
    public void appTargetingWinsOverAdMobTargeting() throws Exception {
        AdMobMadAdapter adapter = new AdMobMadAdapter(activity, Dimension.MAD_SIZE_320x50, "partner1", "space1");
        // The app's own request sets keyword and age but no gender, birthday or location.
        AdRequest own = new AdRequest.Builder().addKeyword("own").setAge(40).getRequest();
        adapter.setRequest(own);
        Date birthday = new Date(0);
        Location location = new Location("gps");
        com.google.ads.AdRequest request = new com.google.ads.AdRequest().addKeyword("cars").setBirthday(birthday)
                .setGender(com.google.ads.AdRequest.Gender.FEMALE).setLocation(location);

        AdView adView = new AdView(activity, AdSize.BANNER, "unit1");
        adView.setAdListener(admobRecorder());
        adView.loadAd(withAdapter(request, "mad", adapter));
        await(() -> !events.isEmpty());
        // The app's keyword is used, not "cars".
        assertTrue(markup(adapter.adView.getActiveView()), markup(adapter.adView.getActiveView()).contains("keywords: own"));
        adapter.dismiss();
        // The fields set in own keep their values; the fields own left empty take the AdMob
        // request's values, the same birthday and location objects.
        assertEquals(Collections.singleton("own"), own.getKeywords());
        assertEquals(Integer.valueOf(40), own.getAge());
        assertEquals(AdRequest.Gender.FEMALE, own.getGender());
        assertSame(birthday, own.getBirthDate());
        assertSame(location, own.getGps());
    }

    @Test
    public void admobFloatingLayoutFromXmlShowsCloseOnReceiveAndHidesOnFailure() throws Exception {
        // admobExtraLabel "mad" matches the label used in withAdapter below.
        AdMobFloatingLayout layout = new AdMobFloatingLayout(activity, attributes(ADS, "adUnitId", "unit1", ADS, "adSize", "BANNER",
                LIB, "admobExtraLabel", "mad"));
        layout.useCustomClose(true);
        overList(layout, new ListView(activity));
        AdMobMadAdapter adapter = new AdMobMadAdapter(activity, Dimension.MAD_SIZE_320x50, "partner1", "space1");

        layout.loadAd(withAdapter(new com.google.ads.AdRequest(), "mad", adapter));
        // The close button appears once an ad is received.
        await(() -> layout.mAdCloseButton.getVisibility() == View.VISIBLE);
        AdView adView = (AdView) layout.adView;
        assertSame(adapter.adView, adView.getChildAt(0));
        // The close button is aligned to the AdView's right edge through its id.
        assertEquals(adView.getId(), ((RelativeLayout.LayoutParams) layout.mAdCloseButton.getLayoutParams()).getRules()[RelativeLayout.ALIGN_RIGHT]);
        assertEquals(AnimationType.ANIMATION_TOAST_DOWN, adapter.adView.getOptions().animationType);
        // The close button animates over the adapter's duration.
        assertEquals((long) adapter.getDuration(), layout.mAdCloseButton.getAnimation().getDuration());

        // From here on the server answers 500, so the new adapter's request fails.
        rig.server.setStatusOverride(500);
        AdMobMadAdapter failing = new AdMobMadAdapter(activity, Dimension.MAD_SIZE_320x50, "partner1", "space1");
        layout.loadAd(withAdapter(new com.google.ads.AdRequest(), "mad", failing));
        // A failed load hides the close button and counts 1 total, 0 succeeded, 1 failed.
        await(() -> layout.mAdCloseButton.getVisibility() == View.GONE);
        assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(failing.getTotalCount(), failing.getSuceedCount(), failing.getFailedCount()));
        adapter.dismiss();
        failing.dismiss();
    }
}
