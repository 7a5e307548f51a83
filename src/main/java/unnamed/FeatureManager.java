/*
 * Turns granted feature keys into actions on an ad view. grantFeature adds a key to a lazily
 * created set and then re-scans the whole set. In that scan each key is compared with
 * encodeKey(spaceId, code) for every code in FEATURE_CODES, and a match runs applyFeatureCode,
 * which for the one listed code asks CloseButton to add a close button to the ad. Keys that match
 * no code stay in the set, so isGranted still reports them, but every scan logs a warning for
 * them.
 */
package unnamed;

import android.util.Log;

import com.mad.ad.AdStaticView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class FeatureManager {

    /**
     * The only code in FEATURE_CODES; applyFeatureCode maps it to showing the close button.
     */
    private static final int FEATURE_CLOSE_BUTTON = 0x170;

    /**
     * Codes tried against each granted key, in this order; a key is applied for the first code
     * whose encoded form equals it.
     */
    private static final int[] FEATURE_CODES = new int[]{FEATURE_CLOSE_BUTTON};

    private static final String TAG = "AdStaticView";

    /**
     * Both are fixed at construction: spaceId feeds every expected-key computation and closeButton
     * receives every applied feature.
     */
    private CloseButton closeButton;
    private String spaceId;
    /**
     * Null until the first grantFeature; holds raw keys, so a duplicate grant adds nothing but
     * still triggers a full re-scan.
     */
    private Set<String> features;

    public FeatureManager(CloseButton closeButton, String spaceId) {
        this.closeButton = closeButton;
        this.spaceId = spaceId;
    }

    /**
     * Only tests membership of the raw key, so a key that matched no feature code and only logged
     * a warning still counts as granted; before any grant it returns false.
     */
    public final boolean isGranted(String featureKey) {
        if (features == null || features.isEmpty()) {
            //no features at all
            return false;
        }
        if (features.contains(featureKey)) {
            return true;
        }

        // finally return false
        return false;
    }

    /**
     * Each call re-applies every key granted so far, not only the new one; a repeated close-button
     * feature adds no second button because showCloseButton only creates one when the view has
     * none.
     */
    public final void grantFeature(String featureKey) {
        if (features == null) {
            features = new HashSet<String>();
        }
        features.add(featureKey);
        applyFeatures();
    }

    /**
     * The labelled continue moves to the next key once a code matches, so the throw is reached
     * only for keys no code matched; it is caught at once and only logged, so one bad key never
     * stops the scan of the rest.
     */
    private void applyFeatures() {
        keys:
        for (String key : features) {
            try {
                for (int feature : FEATURE_CODES) {
                    // encodeKey returns null when DeviceUtil throws, and equals(null) is false, so
                    // such a code never matches.
                    if (key.equals(CloseButton.encodeKey(spaceId, ((Integer) feature).toString()))) {
                        applyFeatureCode(feature);
                        continue keys;
                    }
                }
                throw new FeatureNotGrantedException(key);
            } catch (FeatureNotGrantedException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    private void applyFeature(String featureKey) {
        try {
            for (int feature : FEATURE_CODES) {
                if (featureKey.equals(CloseButton.encodeKey(spaceId, ((Integer) feature).toString()))) {
                    applyFeatureCode(feature);
                    return;
                }
            }
            throw new FeatureNotGrantedException(featureKey);
        } catch (FeatureNotGrantedException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    private Integer findFeatureCode(String key) throws FeatureNotGrantedException {
        for (int feature : FEATURE_CODES) {
            if (key.equals(CloseButton.encodeKey(spaceId, ((Integer) feature).toString()))) {
                return feature;
            }
        }
        throw new FeatureNotGrantedException(key);
    }

    private boolean matchesKey(int feature, String key) {
        return key.equals(CloseButton.encodeKey(spaceId, ((Integer) feature).toString()));
    }

    private void applyFeatureCode(int feature) {
        switch (feature) {
            case FEATURE_CLOSE_BUTTON:
                closeButton.showCloseButton();
            default:
                break;
        }
    }

    /**
     * Holds the ad view that the close-button feature acts on; the key helpers are static and need
     * no instance.
     */
    public static class CloseButton {

        AdStaticView adView;

        CloseButton(AdStaticView adView) {
            this.adView = adView;
        }

        public CloseButton(AdStaticView adView, byte unused) {
            this(adView);
        }

        CloseButton() {
        }

        static boolean keysMatch(Integer feature, String spaceId, String key) {
            if (key.equals(encodeKey(spaceId, feature.toString()))) {
                return true;
            }
            return false;
        }

        // Derives the expected grant key for the given space and feature code.
        static String encodeKey(String spaceId, String feature) {
            // The spaceId, fixed fragments, the salt and the feature code are concatenated in this
            // order, so changing any part or the order changes every expected key; a null salt is
            // appended by StringBuilder as the text null.
            StringBuilder payload = new StringBuilder();
            payload.append(spaceId);
            payload.append("7^002");
            payload.append(deriveSalt());
            payload.append(2 * 45);
            payload.append(String.class.getSimpleName());
            payload.append("(&!");
            payload.append(feature);
            try {
                // Any exception from DeviceUtil yields null, which makes every comparison with a
                // granted key fail.
                return DeviceUtil.decode(DeviceUtil.encode(payload.toString()));
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Its input is built only from constants; any exception along the way yields null.
         */
        static String deriveSalt() {
            try {
                StringBuilder payloadBuilder = new StringBuilder();
                payloadBuilder.append("1a-281290");
                payloadBuilder.append(Math.sqrt(-1));
                payloadBuilder.append(ArrayList.class.getSimpleName());
                String payload = payloadBuilder.toString();
                // Drops the last three characters of the built text before the replacement below.
                String saltSource = payload.substring(0, payload.length() - 3);
                // replaceAll takes a regex and . matches any character, so every character of
                // saltSource becomes the two characters &1.
                saltSource = saltSource.replaceAll(".", "&1");
                saltSource += 3690509;
                return DeviceUtil.encode(DeviceUtil.decode(saltSource));
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Ads shorter than 32 are refused with a warning; otherwise the widget is created, given
         * layout params and attached only when AdStaticView.closeButtonOf returns null, so
         * repeated calls add no second button.
         */
        public void showCloseButton() {
            AdConfig config = AdStaticView.getOptions(adView);
            if (config.dimension.getHeigth() < 32) {
                Log.w(TAG, "Too small ad dimension to show close button");
                return;
            }
            AdStaticView.alwaysTrue(adView, true);
            if (AdStaticView.closeButtonOf(adView) == null) {
                AdStaticView.setCloseButtonWidget(adView, AdStaticView.newCloseButton(adView));
                AdStaticView.getCloseButtonView(adView).setLayoutParams(AdStaticView.newCloseButtonLayoutParams(adView));
                adView.addView(AdStaticView.getCloseButtonView(adView));
            }
        }
    }

    /**
     * Inner rather than static, so it can only be created from a FeatureManager instance, as
     * applyFeatures does; the message names the rejected key.
     */
    final class FeatureNotGrantedException extends Exception {

        private FeatureManager manager;

        FeatureNotGrantedException(String featureKey) {
            super("Feature with " + featureKey + " key not granted for your spaceId");
        }
    }
}
