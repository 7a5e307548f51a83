/*
 * Requests single location fixes from the network and GPS providers through LocationManager.
 * newInstance fills in the context, the manager, both permission flags and both listeners, and
 * registers the listeners as inactive. The start methods request updates and mark a listener
 * active only when its permission is granted and its provider is enabled. Each listener saves the
 * first fix it receives through the base class and then unregisters itself.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

public final class LegacyLocationFinder extends LocationFinder {
    public static LocationFinder newInstance(Context context) {
        LocationFinder result = new LegacyLocationFinder();

        // Initialisations
        result.context = context;
        result.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Coarse permission gates the network provider and fine permission gates GPS. Both are
        // read once here, so a permission granted later is not seen by this instance.
        result.hasCoarsePermission = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        result.hasFinePermission = (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        result.networkListener = new SingleUseOffsetListener(result);
        result.gpsListener = new SingleUseCachingListener(result);

        // Register both listeners as inactive
        result.activeListeners.put(result.gpsListener, false);
        result.activeListeners.put(result.networkListener, false);

        return result;
    }

    @Override
    protected final void startNetworkUpdates() {
        // A zero minimum time and distance ask for fixes as soon as possible, and callbacks run on
        // the main looper. When the provider is disabled nothing is marked active, so locating
        // stays false.
        if (hasCoarsePermission && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Get updates
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener, Looper.getMainLooper());
            activeListeners.put(networkListener, true);
        }
    }

    @Override
    protected final void startGpsUpdates() {
        if (hasFinePermission && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
            activeListeners.put(gpsListener, true);
        }
    }

    final static class SingleUseCachingListener extends CachingListener {
        public SingleUseCachingListener(LocationFinder finder) {
            super(finder);
        }

        @Override
        public final void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            finder.locationManager.removeUpdates(this);
        }
    }

    final static class SingleUseOffsetListener extends TimeOffsetListener {
        public SingleUseOffsetListener(LocationFinder finder) {
            super(finder);
        }

        @Override
        public final void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            finder.locationManager.removeUpdates(this);
        }
    }
}
