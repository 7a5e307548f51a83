/*
 * Requests one-off device locations from Android's LocationManager, one request through the
 * network provider and one through GPS. Instances come from the static create factory, which sets
 * the context, the location manager, both permission flags and two listeners into inherited
 * fields, and records both listeners as inactive. Each start method requests a single update only
 * when the matching permission was granted and its provider is enabled, and then marks that
 * listener active. The network request needs coarse permission; the GPS request needs fine
 * permission.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

/**
 * Finds device location on Android Gingerbread and above using native Android
 * LocationManager
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public final class LocationProvider extends LocationFinder {

    public static LocationFinder create(final Context context) {
        final LocationProvider finder = new LocationProvider();
        finder.context = context;
        finder.locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Permissions are checked once, here; a permission granted after creation is not seen,
        // because this class never recomputes the flags.
        finder.hasCoarsePermission = context
                .checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        finder.hasFinePermission = context
                .checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        finder.networkListener = new TimeOffsetListener(finder);
        finder.gpsListener = new CachingListener(finder);
        finder.activeListeners.put(finder.gpsListener, false);
        finder.activeListeners.put(finder.networkListener, false);
        return finder;
    }

    @Override
    protected final void startNetworkUpdates() {
        if (this.hasCoarsePermission
                && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // requestSingleUpdate, available from Gingerbread, delivers one fix to the listener on
            // the main thread's looper.
            this.locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                    this.networkListener, Looper.getMainLooper());
            this.activeListeners.put(this.networkListener, true);
        }
    }

    @Override
    protected final void startGpsUpdates() {
        if (this.hasFinePermission
                && this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            this.locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this.gpsListener,
                    Looper.getMainLooper());
            this.activeListeners.put(this.gpsListener, true);
        }
    }
}
