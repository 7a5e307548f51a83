/*
 * Callbacks for heading, shake and tilt readings, implemented by the display controller.
 */
package unnamed;

/**
 * Receives the sensor events that {@link OrientationListener} computes.
 */
interface OrientationCallback {

    void onHeadingChange(float heading);

    void onShake();

    void onTilt(float x, float y, float z);
}
