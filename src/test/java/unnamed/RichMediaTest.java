package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.mad.ad.AdStaticView;
import com.mad.ad.BannerRig;
import com.mad.ad.Dimension;
import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Expand, resize and close from the page, and device events into the page. */
@RunWith(RobolectricTestRunner.class)
public class RichMediaTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private OrmmaDisplayController display(OrmmaView view) {
        return (OrmmaDisplayController) shadowOf(view).getJavascriptInterface("ormmaDisplay");
    }

    @Test
    public void pageExpandsResizesAndClosesTheBanner() {
        AdStaticView banner = new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner", "space", false, false);
        FrameLayout root = new FrameLayout(activity);
        root.addView(banner);
        activity.setContentView(root);
        banner.setVisibility(View.VISIBLE);
        List<String> events = new ArrayList<String>();
        banner.setListener(BannerRig.recorder(BannerLayout.AdListener.class, events));
        OrmmaView view = banner.firstWebView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = lp.width, height = lp.height;
        float density = DeviceUtil.getDensity(activity);

        display(view).expand(300, 250);
        idle();
        assertEquals((int) (300 * density), lp.width);
        assertEquals((int) (250 * density), lp.height);
        assertEquals(List.of(lp.width, lp.height), measured(root, banner));
        assertTrue(banner.isPaused());
        display(view).close();
        idle();
        assertEquals(width, lp.width);
        assertEquals(height, lp.height);
        assertEquals(List.of(width, height), measured(root, banner));
        assertFalse(banner.isPaused());
        display(view).resize(320, 100);
        idle();
        assertTrue(banner.isPaused());
        display(view).close();
        idle();
        assertEquals(List.of("onExpand", "onExpandClose", "onResize", "onResizeClose"), events);
        assertEquals(height, lp.height);
        assertFalse(banner.isPaused());
        display(view).close();
        idle();
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(view.isFinished());
    }

    /** The banner's measured size after a layout pass of root. */
    private static List<Integer> measured(View root, View banner) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return List.of(banner.getMeasuredWidth(), banner.getMeasuredHeight());
    }

    @Test
    public void collapseResetsBothWebViews() {
        BannerLayout banner = new BannerLayout(activity, Dimension.MAD_SIZE_320x50, "partner", "space");
        ViewGroup.LayoutParams first = banner.firstWebView.getLayoutParams(), second = banner.secondWebView.getLayoutParams();
        int width = first.width, height = first.height;
        banner.firstWebView.expand(300, 250);
        banner.secondWebView.resize(320, 100);
        banner.collapse();
        assertEquals(List.of(width, height, width, height), List.of(first.width, first.height, second.width, second.height));
    }

    @Test
    public void deviceEventsReachThePageUntilItStopsOrDetaches() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        List<String> fired = new ArrayList<String>();
        OrmmaView view = new OrmmaView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                fired.add(script);
            }
        };
        FrameLayout root = new FrameLayout(activity);
        root.addView(view);
        activity.setContentView(root);
        OrmmaDisplayController display = display(view);
        OrmmaNetworkController network = (OrmmaNetworkController) shadowOf(view).getJavascriptInterface("ormmaNetwork");
        Intent configuration = new Intent(Intent.ACTION_CONFIGURATION_CHANGED);
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        network.startListening();
        display.startListening("shake");
        idle();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, 2, 8 }).build());
        assertEquals(List.of(), fired);
        Thread.sleep(120);
        for (String event : new String[] { "orientationChange", "shake", "tiltChange", "headingChange" }) {
            display.startListening(event);
        }
        idle();
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), magnetic));
        shadowOf(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        activity.sendBroadcast(configuration);
        BannerRig.online(true);
        activity.sendBroadcast(connectivity);
        idle();
        for (float x : new float[] { 0, 20, 0 }) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x, 0, 9.5f }).build());
            Thread.sleep(120);
        }
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] { 20, 0, -40 }).build());
        assertEquals(List.of("ormma.fireEvent('orientationChange',90)", "ormma.fireEvent('networkChange','2')",
                "ormma.fireEvent('tiltChange',0.0,0.0,9.5)", "ormma.fireEvent('tiltChange',20.0,0.0,9.5)",
                "ormma.fireEvent('shake')", "ormma.fireEvent('tiltChange',0.0,0.0,9.5)", "ormma.fireEvent('headingChange',-1.5707964)"),
                fired);

        display.stopListening("orientationChange");
        idle();
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(configuration));
        activity.setContentView(new FrameLayout(activity));
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(connectivity));
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void sensorsStayRegisteredWhileAnyUserHoldsThem() {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        OrientationListener listener = new OrientationListener(activity, null);
        listener.acquireAccelerometer();
        listener.acquireAccelerometer();
        listener.acquireTilt();
        listener.releaseTilt();
        listener.releaseAccelerometer();
        assertTrue(sensors.hasListener(listener, accelerometer));
        listener.releaseAccelerometer();
        listener.releaseAccelerometer();
        assertFalse(sensors.hasListener(listener));
        listener.acquireHeading();
        listener.acquireAccelerometer();
        listener.releaseHeading();
        assertTrue(sensors.hasListener(listener, accelerometer));
        listener.releaseAccelerometer();
        assertFalse(sensors.hasListener(listener));
    }
}
