package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Sensor registrations are shared by heading, tilt and accelerometer users through reference
 * counts; everything is unregistered only when all three counts are zero.
 */
final class OrientationListener implements SensorEventListener {

    private SensorManager mgr;
    private String tag;

    /**
     * Both start at zero, so the first shake delta is measured against a zero reading.
     */
    private float[] acceleration = new float[] { 0, 0, 0 };
    private float[] previousAcceleration = new float[] { 0, 0, 0 };
    /**
     * Stays -1 until both sensors have reported, so getHeading returns -1 before the first real
     * heading.
     */
    private float[] orientation = new float[] { -1, -1, -1 };

    private OrientationCallback listener;

    /**
     * Minimum sampling interval for accelerometer
     */
    private static final int TILT_INTERVAL = 100;

    /**
     * Max delta (since last sample) per/sec per/interval for accelerometer
     */
    private static final int SHAKE_THRESHOLD = 1000;

    /**
     * How many combined shakes needed before a shake is reported
     */
    private static final int MIN_SHAKE_COUNT = 2;

    /**
     * How long to wait before reporting another shake after one has been
     * reported
     */
    private static final int SHAKE_COOLDOWN_MS = 2000;

    /**
     * How long to wait since last sample before resetting combined shake counter
     */
    private static final int SHAKE_RESET_MS = 500;

    /**
     * Sampling timestamp for accelerometer
     */
    private long lastSampleTime;

    /**
     * Timestamp for last registered shake within threshold
     */
    private long lastMotionTime;

    /**
     * Timestamp of last combined shake
     */
    private long lastShakeTime;

    /**
     * # of shakes within threshold
     */
    private int shakeCount;

    /**
     * Number of internal objects that are using the acceleration listener.
     */
    private int accelerometerRefs = 0;

    /**
     * Number of internal objects that are using tilt listener in particular.
     */
    private int tiltRefs = 0;

    /**
     * Number of internal objects that are using compass listener.
     */
    private int headingRefs = 0;

    /**
     * Sensor delay amount, generally either Default or Game.
     */
    private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

    /**
     * True if a new sample has been taken since gravity read.
     */
    private boolean hasAcceleration;

    /**
     * True if a new sample has been taken since magnetic north read.
     */
    private boolean hasMagnetic;

    /**
     * Represents last sampled value of magnetic north.
     */
    private float[] magneticField;

    /**
     * No sensor is registered until one of the acquire methods runs.
     */
    OrientationListener(final Context context, final OrientationCallback orientationCallback) {
        this.listener = orientationCallback;
        this.mgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Changes the sensor delay for this listener.
     * 
     * @param delay
     */
    private void setSensorDelay(final int delay) {
        sensorDelay = delay;

        // The accelerometer alone is unregistered, as a second registration would be refused,
        // and registered again with the new delay; other sensors stay registered.
        if (accelerometerRefs > 0 || tiltRefs > 0) {
            final List<Sensor> accelerometers = mgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (accelerometers.size() > 0)
                mgr.unregisterListener(this, accelerometers.get(0));
            registerAccelerometer();
        }
    }

    /**
     * Increases reference count for the accelerometer.
     */
    final void acquireAccelerometer() {
        // Only the first acquire registers; later ones just count.
        if (accelerometerRefs == 0) {
            registerAccelerometer();
        }
        accelerometerRefs++;
    }

    /**
     * Decreases reference count for the accelerometer.
     */
    final void releaseAccelerometer() {
        // Extra releases at zero are ignored, so the count never goes negative.
        if (accelerometerRefs > 0) {
            accelerometerRefs--;
            if (accelerometerRefs == 0) {
                unregisterIfIdle();
            }
        }
    }

    /**
     * Increases reference count for tilt.
     */
    final void acquireTilt() {
        if (tiltRefs == 0) {
            // The first tilt user switches to the faster game delay. setSensorDelay runs while
            // tiltRefs is still 0, so it re-registers only if the accelerometer is already held;
            // the next line registers it in either case.
            setSensorDelay(SensorManager.SENSOR_DELAY_GAME);
            registerAccelerometer();
        }
        tiltRefs++;
    }

    /**
     * Decreases reference count for tilt.
     */
    final void releaseTilt() {
        if (tiltRefs > 0) {
            tiltRefs--;
            if (tiltRefs == 0) {
                // Normal delay is restored before the idle check, so remaining accelerometer users
                // re-register at the slower rate.
                setSensorDelay(SensorManager.SENSOR_DELAY_NORMAL);
                unregisterIfIdle();
            }
        }
    }

    /**
     * Increases reference count for heading.
     */
    final void acquireHeading() {
        if (headingRefs == 0) {
            // Heading needs both magnetic and accelerometer samples. Without a magnetic sensor
            // nothing is registered, but the count still rises.
            final List<Sensor> magnAll = mgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (magnAll.size() > 0) {
                mgr.registerListener(this, magnAll.get(0), sensorDelay);
                registerAccelerometer();
            }
        }
        headingRefs++;
    }

    /**
     * Registers for magnetic orientation updates;
     */
    private void registerMagnetic() {
        final List<Sensor> all = mgr.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if (all.size() > 0) {
            mgr.registerListener(this, all.get(0), sensorDelay);
            registerAccelerometer();
        }
    }

    /**
     * Decreases reference count for heading.
     */
    final void releaseHeading() {
        if (headingRefs > 0) {
            headingRefs--;
            if (headingRefs == 0) {
                unregisterIfIdle();
            }
        }
    }

    /**
     * Convenience method for registering accelerometer sensor.
     */
    private void registerAccelerometer() {
        final List<Sensor> accelerometers = mgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accelerometers.size() > 0)
            mgr.registerListener(this, accelerometers.get(0), sensorDelay);
    }

    /**
     * Unregisters all sensors if nothing is using them anymore.
     */
    private void unregisterIfIdle() {
        // One unregisterListener call drops every sensor registered for this listener.
        if (headingRefs == 0 && tiltRefs == 0 && accelerometerRefs == 0) {
            mgr.unregisterListener(this);
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor s, final int i) {
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {

        switch (event.sensor.getType()) {
        case Sensor.TYPE_MAGNETIC_FIELD:
            // Values are cloned because the framework may reuse the event's array.
            magneticField = event.values.clone();
            hasMagnetic = true;
            break;

        case Sensor.TYPE_ACCELEROMETER:
            // The old array is kept by reference and the current one replaced by a fresh clone, so
            // the two never share storage.
            previousAcceleration = acceleration;
            acceleration = event.values.clone();
            hasAcceleration = true;
            break;
        }

        // Update magnetic north, if available.
        if (magneticField != null && acceleration != null && hasAcceleration && hasMagnetic) {
            hasAcceleration = hasMagnetic = false;
            // 3x3 rotation and inclination matrices stored as 9 values each.
            final float[] currentR = new float[9];
            final float[] currentI = new float[9];
            SensorManager.getRotationMatrix(currentR, currentI, acceleration, magneticField);
            orientation = new float[3];
            SensorManager.getOrientation(currentR, orientation);
            // orientation[0] is the azimuth in radians.
            listener.onHeadingChange(orientation[0]);
        }

        // Check shake and tilt on accelerometer samples.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            final long now = System.currentTimeMillis();

            // A gap of more than 500 ms since the last strong motion resets the count, so
            // qualifying samples must arrive within that window.
            if (now - lastMotionTime > SHAKE_RESET_MS) shakeCount = 0;

            // Samples within 100 ms of the last one are skipped entirely: no shake check, no tilt
            // report, and lastSampleTime stays put.
            if (now - lastSampleTime > TILT_INTERVAL) {
                final long interval = (now - lastSampleTime);

                // Sums the axes before subtracting, so equal and opposite changes on two axes
                // cancel out.
                final float delta = acceleration[0] + acceleration[1] + acceleration[2]
                        - previousAcceleration[0] - previousAcceleration[1]
                        - previousAcceleration[2];

                // Example: delta 3 over a 120 ms interval gives 50000 * 3 / 120 = 1250, above the
                // 1000 threshold.
                final float calculatedDelta = 50000 * (Math.abs(delta) / interval);

                if (calculatedDelta > SHAKE_THRESHOLD) {
                    // The second strong sample reports a shake unless one was reported under 2000
                    // ms ago; in that case the count keeps growing and no shake is reported.
                    if (++shakeCount >= MIN_SHAKE_COUNT) {
                        if (now - lastShakeTime > SHAKE_COOLDOWN_MS) {
                            lastShakeTime = now;
                            shakeCount = 0;
                            listener.onShake();
                        }
                    }
                    // Every strong sample extends the reset window, whether or not a shake was
                    // reported.
                    lastMotionTime = now;
                }

                lastSampleTime = now;

                // Tilt gets the raw axis values, at most once per sampling interval.
                listener.onTilt(acceleration[0], acceleration[1], acceleration[2]);
            }
        }
    }

    /**
     * Returns the latest compass heading.
     */
    final float getHeading() {
        // Azimuth in radians, or -1 before any heading has been computed.
        return orientation[0];
    }

    final void reset() {
        // Zeroing all counts first makes unregisterIfIdle always unregister; sensorDelay keeps its
        // current value, and errors from unregistering are swallowed.
        accelerometerRefs = 0;
        tiltRefs = 0;
        headingRefs = 0;
        try {
            unregisterIfIdle();
        } catch (Exception e) {// NOSONAR
            // Ignored.
        }
    }
}
