/*
 * Receives the page's ormmaDisplay calls on the WebView's JavaScript thread and posts each one
 * onto the main looper before it touches the view. startListening and stopListening keep the set
 * of subscribed event names, and start or stop the matching receiver or sensor once per change.
 * Readings come back through OrientationCallback and onOrientationChanged, and fire passes them to
 * the page only while their event is in the set. release undoes every subscription when the view
 * detaches.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.mad.view.OrmmaConfigurationBroadcastReceiver;
import com.mad.view.OrmmaView;

import java.util.HashSet;
import java.util.Set;

/**
 * The "ormmaDisplay" JavaScript interface of one {@link OrmmaView}: expand, resize and close, and
 * the orientationChange, shake, tiltChange and headingChange events. Page calls run on the main
 * thread.
 */
public final class OrmmaDisplayController implements OrientationCallback {

    private final OrmmaView view;
    /**
     * A main-looper handler, so page calls run on the UI thread whichever thread invokes the
     * interface.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OrientationListener sensors;
    /**
     * Subscribed event names, changed only by runnables on the main thread and by release.
     */
    private final Set<String> events = new HashSet<String>();
    private OrmmaConfigurationBroadcastReceiver configurationReceiver;

    public OrmmaDisplayController(OrmmaView view) {
        this.view = view;
        sensors = new OrientationListener(view.getContext(), this);
    }

    @JavascriptInterface
    public void expand(final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.expand(width, height);
            }
        });
    }

    @JavascriptInterface
    public void resize(final int width, final int height) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.resize(width, height);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.close();
            }
        });
    }

    /** Display rotation in degrees: 0, 90, 180 or 270. */
    @JavascriptInterface
    public int getOrientation() {
        // getRotation returns 0 to 3 for the four rotations, so multiplying by 90 turns, for
        // example, ROTATION_270 (3) into 270.
        return ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation() * 90;
    }

    /** Starts an event: orientationChange, shake, tiltChange or headingChange. */
    @JavascriptInterface
    public void startListening(final String event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listen(event, true);
            }
        });
    }

    @JavascriptInterface
    public void stopListening(final String event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listen(event, false);
            }
        });
    }

    private void listen(String event, boolean on) {
        // Skips duplicates: starting an event already in the set, or stopping one not in it,
        // returns before any receiver or sensor is touched. This pairs every register with exactly
        // one unregister.
        if (on ? !events.add(event) : !events.remove(event)) {
            return;
        }
        // A name other than the four is still added to or removed from the set, but starts
        // nothing.
        switch (event) {
            case "orientationChange":
                if (on) {
                    // A new receiver is made on every start; the previous one was unregistered by
                    // the matching stop.
                    configurationReceiver = new OrmmaConfigurationBroadcastReceiver(this);
                    view.getContext().registerReceiver(configurationReceiver,
                            new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                } else {
                    view.getContext().unregisterReceiver(configurationReceiver);
                }
                break;
            case "shake":
                if (on) sensors.acquireAccelerometer(); else sensors.releaseAccelerometer();
                break;
            case "tiltChange":
                if (on) sensors.acquireTilt(); else sensors.releaseTilt();
                break;
            case "headingChange":
                if (on) sensors.acquireHeading(); else sensors.releaseHeading();
                break;
        }
    }

    /** Stops every event; the view calls it when it leaves the window. */
    public void release() {
        // The receiver is unregistered only if the set shows it was registered; after that the set
        // is cleared and the sensors reset.
        if (events.contains("orientationChange")) {
            view.getContext().unregisterReceiver(configurationReceiver);
        }
        events.clear();
        sensors.reset();
    }

    public void onOrientationChanged(int orientation) {
        fire("orientationChange", orientation);
    }

    @Override
    public void onHeadingChange(float heading) {
        fire("headingChange", heading);
    }

    @Override
    public void onShake() {
        fire("shake");
    }

    @Override
    public void onTilt(float x, float y, float z) {
        fire("tiltChange", x, y, z);
    }

    /** Fires the event into the page while the page listens to it. */
    private void fire(String event, Object... args) {
        // A reading can arrive after its event was stopped; the set check drops it.
        if (events.contains(event)) {
            view.fireEvent(event, args);
        }
    }
}
