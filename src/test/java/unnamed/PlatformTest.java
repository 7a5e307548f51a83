package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.mad.ad.AdRequest;
import com.mad.ad.AdStaticView;
import com.mad.ad.AdStyleManager;
import com.mad.ad.BannerRig;
import com.mad.ad.Dimension;
import com.mad.ad.ImageActivity;
import com.mad.view.OrmmaCacheProviderFroyo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

/** The close-button feature, location, theme and the cache provider. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static Location fix(String provider, double lat, double lon, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        return location;
    }

    private static void waitFor(List<?> list, int size) {
        BannerRig.await(() -> list.size() >= size);
        assertEquals(size, list.size());
    }

    @Test
    public void refreshedLocationGoesIntoTheNextAdRequest() throws Exception {
        LocationFinderFactory.create(activity).refreshLocation();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationFinderFactory.create(activity).refreshLocation();
        assertEquals(2, locations.getLocationUpdateListeners().size());
        long now = System.currentTimeMillis();
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 48.0, 11.5, now));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(now - 600000, LocationFinder.getLastKnownLocation(activity).getTime());
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 52.5, 13.25, now - 1000));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        BannerRig.online(true);
        List<Uri> requests = new CopyOnWriteArrayList<Uri>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(Uri.parse(exchange.getRequestURI().toString()));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        BannerRig.proxy(server.getAddress().getPort());
        AdStaticView banner = new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner", "space", false, false);
        try {
            banner.showBanners(new AdRequest.Builder().getRequest());
            waitFor(requests, 1);
            assertEquals("52.5,13.25", requests.get(0).getQueryParameter("gps"));
            AdRequest withoutLocation = new AdRequest.Builder().getRequest();
            withoutLocation.disableLocation();
            banner.showBanners(withoutLocation);
            waitFor(requests, 2);
            assertNull(requests.get(1).getQueryParameter("gps"));
        } finally {
            banner.dismiss();
            server.stop(0);
            BannerRig.proxy(0);
        }
    }

    @Test
    public void olderFixDoesNotReplaceTheSavedOne() {
        LocationFinder.saveLocation(activity, fix("gps", 1, 2, 5000));
        LocationFinder.saveLocation(activity, fix("gps", 3, 4, 4000));
        assertEquals(1, LocationFinder.getLastKnownLocation(activity).getLatitude(), 0);
        LocationFinder.saveLocation(activity, fix("gps", 3, 4, 6000));
        assertEquals(3, LocationFinder.getLastKnownLocation(activity).getLatitude(), 0);
    }

    @Test
    public void themePicksTheArtFolderOfImageActivity() {
        ClassLoader loader = ImageActivity.class.getClassLoader();
        String root = DeviceUtil.getAssetRoot(activity) + "/";
        AdStyleManager.setCurrentTheme(AdStyleManager.THEME_HOLO_DARK);
        for (String name : new String[] { "close.png", "ok.png", "bkgrnd.png" }) {
            String path = root + AdStyleManager.getCurrentTheme() + "/" + name;
            assertTrue(loader.getResource(path).getPath().endsWith("/" + DeviceUtil.getDensityBucket(activity) + "/holo_dark/" + name));
        }
        AdStyleManager.setCurrentTheme("neon");
        assertEquals(AdStyleManager.THEME_DEFAULT, AdStyleManager.getCurrentTheme());
        assertTrue(loader.getResource(root + AdStyleManager.getCurrentTheme() + "/close.png").getPath().endsWith("/mad/close.png"));
    }

    @Test
    public void cacheProviderUsesTheExternalCacheDirectory() {
        CacheProvider provider = BannerLayoutController.createCacheProvider(activity);
        assertTrue(provider instanceof OrmmaCacheProviderFroyo);
        assertEquals(activity.getExternalCacheDir(), provider.getCacheDirectory());
    }

    @Test
    public void wrongFeatureKeyShowsNoCloseButton() {
        AdStaticView banner = new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner", "space", false, false);
        activity.setContentView(banner);
        AdStaticView.OnCloseListener listener = new AdStaticView.OnCloseListener() {
            public void onCloseRequested(android.view.View button) {
            }

            public void onCloseSuccess(android.view.View view) {
            }
        };
        assertFalse(banner.setFeatureListener("not-a-key", listener));
        banner.addFeature("not-a-key");
        assertNull(AdStaticView.getCloseButtonView(banner));
        ShadowLog.LogItem warning = ShadowLog.getLogsForTag("AdStaticView").get(0);
        assertEquals(Log.WARN, warning.type);
        assertEquals("Feature with not-a-key key not granted for your spaceId", warning.msg);
        assertFalse(banner.setFeatureListener("other-key", listener));
    }
}
