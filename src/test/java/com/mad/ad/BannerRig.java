package com.mad.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.WebView;

import com.mad.ad.simple.BannerLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilderImpl;
import org.robolectric.res.AttributeResource;
import org.robolectric.res.ResName;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;
import unnamed.BannerListener;

/**
 * Shared by the banner tests and the example: a connected network, the ad-server stand-in as the
 * JVM's HTTP proxy, looper polling, and a listener that logs AdListener and BannerListener events.
 */
public final class BannerRig implements BannerLayout.AdListener, BannerListener {

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final AdServer server;
    private final List<BannerLayout> views = new ArrayList<BannerLayout>();

    public BannerRig() throws IOException {
        online(true);
        server = AdServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    /** Dismisses the tracked views (their threads stop posting) and stops the stand-in. */
    public void close() {
        for (BannerLayout view : views) {
            view.dismiss();
        }
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public <T extends BannerLayout> T track(T view) {
        views.add(view);
        return view;
    }

    public static void online(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper in 50 ms steps while the SDK's threads work; fails after about 5 s. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The markup last loaded into the web view, or null. */
    public static String markup(WebView view) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    public static Thread thread(BannerLayout view, String name) {
        return view.mController.threadRegistry.threads.get(name);
    }

    public static boolean alive(BannerLayout view, String name) {
        Thread thread = thread(view, name);
        return thread != null && thread.isAlive();
    }

    public int count(String event) {
        return Collections.frequency(events, event);
    }

    /** Serves body at any path of http://127.0.0.1:port/ (not proxied). */
    public static HttpServer page(String body) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return http;
    }

    /**
     * The attributes of an XML tag as a layout inflater gives them (compiled XML), named as
     * written: the project has no R, so a resolver names the attribute ids; "true"/"false" are
     * booleans, the rest strings.
     */
    public static AttributeSet attributes(String... namesAndValues) {
        List<String> names = new ArrayList<String>();
        AttributeSetBuilderImpl builder = new AttributeSetBuilderImpl(new AttributeSetBuilderImpl.ResourceResolver() {
            public String getPackageName() {
                return "com.mad";
            }

            public String getResourceName(Integer id) {
                return names.get(id & 0xffff);
            }

            public Integer getIdentifier(String name, String type, String packageName) {
                return null;
            }

            public void parseValue(Integer id, ResName name, AttributeResource attribute, TypedValue out) {
                boolean bool = attribute.value.equals("true") || attribute.value.equals("false");
                out.type = bool ? TypedValue.TYPE_INT_BOOLEAN : TypedValue.TYPE_STRING;
                out.data = attribute.value.equals("true") ? -1 : 0;
                out.string = attribute.value;
            }
        }) {
        };
        for (int i = 0; i < namesAndValues.length; i += 2) {
            names.add(namesAndValues[i]);
            builder.addAttribute(0x7f010000 + i / 2, namesAndValues[i + 1]);
        }
        return builder.build();
    }

    public void onReady() {
        events.add("onReady");
    }

    public void onResize() {
        events.add("onResize");
    }

    public void onExpand() {
        events.add("onExpand");
    }

    public void onResizeClose() {
        events.add("onResizeClose");
    }

    public void onExpandClose() {
        events.add("onExpandClose");
    }

    public void onClick() {
        events.add("onClick");
    }

    public void onGetResponse(AdResponseStatus status) {
        events.add("onGetResponse(" + status + ")");
    }

    public void onBannerLoaded() {
        events.add("onBannerLoaded");
    }

    public void onShowableChanged(boolean visible) {
        events.add("onShowableChanged(" + visible + ")");
    }

    public void onMadAnimationEnd() {
        events.add("onMadAnimationEnd");
    }

    public void onMadAnimationStart() {
        events.add("onMadAnimationStart");
    }
}
