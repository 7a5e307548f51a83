package unnamed;

import android.content.Context;
import android.os.Build;

public final class LocationFinderFactory {
    private LocationFinderFactory() {
        // Static factory only
    }

    public static LocationFinder create(Context context) {
        // Gingerbread (API level 9) itself also gets the legacy finder; every newer level gets
        // LocationProvider.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            return LegacyLocationFinder.newInstance(context);
        }

        return LocationProvider.create(context);
    }
}
