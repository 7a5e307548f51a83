/*
 * Obtains a device location at most about every fifteen minutes and caches the latest fix in
 * SharedPreferences. refreshLocation returns early while a search is running or while the saved
 * fix is younger than maxAgeMillis. Otherwise it asks the subclass to start network and GPS
 * updates, derives the locating flag from activeListeners and, if anything started, schedules a
 * timer that unregisters every listener still waiting. Each listener saves its fix, removes itself
 * and recomputes the flag. The locating and timerScheduled flags are static, so every instance in
 * the process shares them.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public abstract class LocationFinder {
    private static final String LAT_KEY = "lat";
    private static final String LON_KEY = "lon";
    private static final String DATE_KEY = "date";
    private static final String PREFS_NAME = "com.mad.ad.location_update";
    /**
     * 3 * 5 * 60 * 1000 = 900000 ms, or fifteen minutes; a saved fix younger than this makes
     * refreshLocation do nothing.
     */
    private static Long maxAgeMillis = 3 * 5 * 60 * 1000L;
    /**
     * 900000 - 300000 = 600000 ms, or ten minutes. Network fixes are backdated by this amount, so
     * they count as recent for five minutes instead of fifteen.
     */
    protected static final Long timeOffsetMillis = maxAgeMillis - 5 * 60 * 1000L;
    /**
     * Thirty seconds after starting, the timer cancels any listener that is still waiting for a
     * fix.
     */
    private static Long timerDelayMillis = 30 * 1000L;
    private static boolean locating = false;
    private static boolean timerScheduled = false;
    protected LocationManager locationManager;
    protected Date lastUpdate;
    protected boolean hasCoarsePermission;
    protected boolean hasFinePermission;
    protected Context context;
    protected TimeOffsetListener networkListener;
    protected CachingListener gpsListener;
    /**
     * Maps each listener to whether it currently has updates requested; locating is true while any
     * value is true.
     */
    protected HashMap<BaseLocationListener, Boolean> activeListeners;

    protected LocationFinder() {
        activeListeners = new HashMap<BaseLocationListener, Boolean>();
    }

    public final void refreshLocation() {
        // Don't refresh location if we are already digging for a new one
        if (isLocating()) {
            return;
        }

        if (hasRecentLocation()) {
            return;
        }

        // Set before the providers start so that a nested refreshLocation, such as one from
        // onProviderEnabled, returns at the first check.
        setLocating(true);
        // Request updates from Network and GPS, if we have a permission
        startNetworkUpdates();
        startGpsUpdates();
        // If neither provider could start, every value is false, so this resets locating to false
        // and no timer is scheduled.
        refreshLocatingState();

        // If anything was initiated, start a timer to cancel all listeners
        if (isLocating()) {
            startTimer();
        }
    }

    protected abstract void startNetworkUpdates();

    protected abstract void startGpsUpdates();

    /**
     * Recomputes the locating state from the listeners.
     */
    private synchronized void refreshLocatingState() {
        boolean newState = false;
        // Check if *any* of the listeners is still active
        for (Map.Entry<BaseLocationListener, Boolean> active : activeListeners.entrySet()) {
            newState |= active.getValue();
        }

        setLocating(newState);
    }

    private synchronized void setLocating(boolean newState) {
        LocationFinder.locating = newState;
    }

    private synchronized boolean isLocating() {
        return LocationFinder.locating;
    }

    private boolean hasRecentLocation() {
        // With no saved fix, the age starts one millisecond past maxAgeMillis, so a search begins.
        // A fix saved ten minutes ago gives 600000 < 900000, which counts as recent.
        Long lastUpdateAge = new Date().getTime() - maxAgeMillis - 1;
        Location lastKnownLocation;
        if ((lastKnownLocation = loadSavedLocation(context)) != null) {
            lastUpdateAge = new Date().getTime() - lastKnownLocation.getTime();
        }

        // Should be up to date
        if (lastUpdateAge < maxAgeMillis) {
            return true;
        }
        return false;
    }

    private synchronized void startTimer() {
        // Only one timer at a time
        if (LocationFinder.timerScheduled) {
            return;
        }
        LocationFinder.timerScheduled = true;
        Timer updateTimer = new Timer("Location timer");
        updateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cleared first so that a later refreshLocation can schedule a new timer even when
                // nothing is left to cancel.
                timerScheduled = false;
                if (!isLocating()) {
                    return;
                }
                for (BaseLocationListener listener : activeListeners.keySet()) {
                    // put returns the previous value, so only listeners that were still active are
                    // unregistered, and each is already false before the flag is recomputed.
                    if (activeListeners.put(listener, false)) {
                        removeListener(listener);
                        refreshLocatingState();
                    }
                }
            }
        }, LocationFinder.timerDelayMillis);
    }

    private void removeListener(BaseLocationListener listener) {
        locationManager.removeUpdates(listener);
        activeListeners.put(listener, false);
    }

    private void deactivateListeners() {
        for (BaseLocationListener listener : activeListeners.keySet()) {
            // Runs the same cancellation loop as the timer, on the calling thread.
            if (activeListeners.put(listener, false)) {
                removeListener(listener);
                refreshLocatingState();
            }
        }
    }

    public static Location getLastKnownLocation(Context context) {
        Location result;
        // The saved fix takes precedence. Only when none is saved are the enabled providers
        // queried in order until one returns a non-null fix, and any exception yields null.
        if ((result = loadSavedLocation(context)) == null) {
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = lm.getProviders(true);
                Iterator<String> i = providers.iterator();
                while (i.hasNext() && result == null) {
                    result = lm.getLastKnownLocation(i.next());
                }
            } catch (Exception e) {
                return null;
            }
        }

        return result;
    }

    protected static void saveLocation(Context context, Location location) {
        Location lastLocation = loadSavedLocation(context);
        if (lastLocation != null) {
            // If the saved location is more recent, keep it
            if (lastLocation.getTime() > location.getTime()) {
                return;
            }
        }
        SharedPreferences lastLocationPrefs = context.getSharedPreferences(LocationFinder.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor lastLocationEditor = lastLocationPrefs.edit();
        lastLocationEditor.putLong(LocationFinder.DATE_KEY, location.getTime());
        // Coordinates are stored as strings and read back with Double.valueOf, while the time is
        // stored as a long.
        lastLocationEditor.putString(LocationFinder.LAT_KEY, String.valueOf(location.getLatitude()));
        lastLocationEditor.putString(LocationFinder.LON_KEY, String.valueOf(location.getLongitude()));
        lastLocationEditor.commit();
    }

    private static Location loadSavedLocation(Context context) {
        SharedPreferences lastLocationPrefs = context.getSharedPreferences(LocationFinder.PREFS_NAME, Context.MODE_PRIVATE);
        String strLat = lastLocationPrefs.getString(LocationFinder.LAT_KEY, null);
        String strLon = lastLocationPrefs.getString(LocationFinder.LON_KEY, null);
        Long millisDate = lastLocationPrefs.getLong(LocationFinder.DATE_KEY, -1);
        // The date defaults to -1, so a fix is rebuilt only when latitude, longitude and a
        // non-negative time were all saved.
        if (strLat != null && strLon != null && millisDate >= 0) {
            Location lastLocation = new Location("madent_provider_dummy");
            lastLocation.setTime(millisDate);
            lastLocation.setLatitude(Double.valueOf(strLat));
            lastLocation.setLongitude(Double.valueOf(strLon));
            return lastLocation;
        }
        return null;
    }

    public static class TimeOffsetListener extends BaseLocationListener {
        public TimeOffsetListener(LocationFinder finder) {
            super(finder);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Backdate the fix so that it expires earlier
            location.setTime(location.getTime() - timeOffsetMillis);
            // saveLocation compares and stores the backdated time, so a GPS fix taken at the same
            // moment as a network fix counts as ten minutes newer and replaces it.
            saveLocation(finder.context, location);
            super.onLocationChanged(location);
            // Runs after the base method has marked this listener inactive, so locating drops once
            // no other provider is still waiting.
            finder.refreshLocatingState();
        }
    }

    public static class CachingListener extends BaseLocationListener {
        public CachingListener(LocationFinder finder) {
            super(finder);
        }

        @Override
        public void onLocationChanged(Location location) {
            saveLocation(finder.context, location);
            super.onLocationChanged(location);
            finder.refreshLocatingState();
        }
    }

    public abstract static class BaseLocationListener implements LocationListener {
        protected LocationFinder finder;

        public BaseLocationListener(LocationFinder finder) {
            this.finder = finder;
        }

        public void onLocationChanged(Location location) {
            // Set update time and remove listener
            this.finder.lastUpdate = new Date();
            // removeListener both unregisters this listener from locationManager and sets its
            // entry to false.
            finder.removeListener(this);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // No op
        }

        public void onProviderEnabled(String provider) {
            // Try again. The check for anything being updated is done in refreshLocation().
            finder.refreshLocation();
        }

        public void onProviderDisabled(String provider) {
            // No op
        }
    }
}
