/*
 * Gives each test a fake connected Wi-Fi network, an AdServer on a free port set as the JVM's HTTP
 * proxy, and listeners built by recorder that append every call to one shared events list. The
 * constructor must run before any view is made so views see the network and proxy, and close must
 * run last so tracked views stop their threads before the server stops and the proxy is cleared.
 * await drives the Robolectric main looper while background threads finish, and attributes builds
 * compiled-XML attribute sets so XML-inflation constructors can be called directly.
 */
package com.mad.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.mad.ad.simple.BannerLayout;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.res.android.DataType;
import org.robolectric.res.android.ResourceTypes;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;
import unnamed.BannerListener;

/**
 * Shared by the tests and the example: a connected network, the ad-server stand-in as the JVM's
 * HTTP proxy, looper polling, XML attribute sets and listeners that log their calls to events.
 */
public final class BannerRig {

    /** The namespace of the SDK's XML attributes. */
    public static final String LIB = "http://schemas.android.com/apk/lib/com.mad.ad";

    /**
     * Synchronized because recorded calls and test reads can happen on different threads; both
     * listener fields below append here, so their calls interleave in the order they happen.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final BannerLayout.AdListener listener = recorder(BannerLayout.AdListener.class, events);
    public final BannerListener wrapperListener = recorder(BannerListener.class, events);
    /**
     * The proxy is set from server.getPort(), not from the 0 passed to start.
     */
    public final AdServer server;
    /**
     * Only views passed to track end up here, so only they are dismissed by close.
     */
    private final List<BannerLayout> views = new ArrayList<BannerLayout>();

    public BannerRig() throws IOException {
        // Goes first so the network already looks connected when the server starts and when views
        // are built.
        online(true);
        server = AdServer.start(0);
        proxy(server.getPort());
    }

    /** Dismisses the tracked views (their threads stop posting) and stops the stand-in. */
    public void close() {
        // Dismissing before server.stop keeps the views' threads from posting to a server that is
        // gone.
        for (BannerLayout view : views) {
            view.dismiss();
        }
        server.stop();
        // Clearing the properties keeps later tests in the same JVM from routing HTTP to a stopped
        // port.
        proxy(0);
    }

    /**
     * Returns its argument, so a view can be built and tracked in one expression.
     */
    public <T extends BannerLayout> T track(T view) {
        views.add(view);
        return view;
    }

    public static void online(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network reads as offline; true installs a CONNECTED Wi-Fi NetworkInfo.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Points the JVM's HTTP proxy at 127.0.0.1:port; port 0 clears it. */
    public static void proxy(int port) {
        if (port == 0) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
    }

    /**
     * Runs the main looper in 10 ms steps while the SDK's threads work, until the value is there
     * (not null, not false), and gives it; fails after 10 s.
     */
    public static <T> T await(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 10000;
        for (T v = value.get(); ; v = value.get()) {
            // The Boolean.FALSE check lets a Supplier<Boolean> wait until it turns true; any other
            // non-null value, 0 included, is returned at once.
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            // Checked only after a failed read, so a value that is ready is still returned past
            // the deadline; each round sleeps 10 ms, so there are at most about 1000 rounds.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idleFor advances the Robolectric clock and runs due main-thread posts, while the
            // real sleep gives background threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The markup last loaded into the web view, or null. */
    public static String markup(WebView view) {
        // Only loadDataWithBaseURL calls count; a page loaded by URL still gives null.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    public static Thread thread(BannerLayout view, String name) {
        // Reads the view's controller thread registry by name; an unknown name gives null.
        return view.mController.threadRegistry.threads.get(name);
    }

    public static boolean alive(BannerLayout view, String name) {
        Thread thread = thread(view, name);
        // False both for a name with no thread and for a thread that has finished.
        return thread != null && thread.isAlive();
    }

    public int count(String event) {
        // Exact string match, so "onReady" does not count "onGetResponse(RESPONSE_OK)".
        return Collections.frequency(events, event);
    }

    /** A listener of the interface adding each call to events, as name or name(argument). */
    public static <T> T recorder(Class<T> type, List<String> events) {
        // A dynamic proxy whose handler records every method of the interface and returns null,
        // which suits void callbacks.
        return type.cast(Proxy.newProxyInstance(BannerRig.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Only the first argument is written, so a two-argument call shows just args[0], e.g.
            // onGetResponse(RESPONSE_OK).
            events.add(method.getName() + (args == null ? "" : "(" + args[0] + ")"));
            return null;
        }));
    }

    /**
     * The attributes of an XML tag as a layout inflater gives them (compiled XML): (namespace,
     * name, value) triples, typed as aapt types them.
     */
    public static AttributeSet attributes(String... nsNameValues) throws Exception {
        // Compiled XML is little-endian, and everything must fit in this 4096-byte buffer.
        ByteBuffer buf = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        ResourceTypes.ResStringPool_header.Writer pool = new ResourceTypes.ResStringPool_header.Writer();
        ResourceTypes.ResXMLTree_attrExt.Writer start = new ResourceTypes.ResXMLTree_attrExt.Writer(buf, pool, null, "view");
        // Reads triples, so the argument count must be a multiple of 3; a leftover name or value
        // indexes past the end.
        for (int i = 0; i < nsNameValues.length; i += 3) {
            String v = nsNameValues[i + 2];
            // "true" becomes a boolean -1 and "false" 0; all digits become a decimal int (e.g.
            // "300" → 300, with too many digits failing in parseInt); anything else, such as
            // "MAD_SIZE_320x50", becomes a string-pool reference.
            ResourceTypes.Res_value value = v.matches("true|false") ? new ResourceTypes.Res_value(DataType.INT_BOOLEAN.code(), v.equals("true") ? -1 : 0)
                    : v.matches("\\d+") ? new ResourceTypes.Res_value(DataType.INT_DEC.code(), Integer.parseInt(v))
                    : new ResourceTypes.Res_value(DataType.STRING.code(), pool.string(v));
            // The raw text is passed as well, so attribute lookups can return the string form
            // besides the typed value.
            start.attr(pool.string(nsNameValues[i]), pool.uniqueString(nsNameValues[i + 1]), pool.string(v), value, v);
        }
        ResourceTypes.ResXMLTree_endElementExt.Writer end = new ResourceTypes.ResXMLTree_endElementExt.Writer(buf, pool, null, "view");
        // The header wraps the start node and then the end node, in that order, as one element
        // named view.
        ResourceTypes.ResXMLTree_header.write(buf, pool, () -> {
            ResourceTypes.ResXMLTree_node.write(buf, ResourceTypes.RES_XML_START_ELEMENT_TYPE, start::write);
            ResourceTypes.ResXMLTree_node.write(buf, ResourceTypes.RES_XML_END_ELEMENT_TYPE, end::write);
        });
        // XmlBlock is not public API, so it is built through reflection from only the bytes
        // written so far.
        Object block = ReflectionHelpers.callConstructor(Class.forName("android.content.res.XmlBlock"),
                ReflectionHelpers.ClassParameter.from(byte[].class, Arrays.copyOf(buf.array(), buf.position())));
        XmlResourceParser parser = ReflectionHelpers.callInstanceMethod(block, "newParser");
        // Two steps leave the parser on the start tag of view, where its attribute methods read
        // the attributes written above.
        parser.next();
        parser.next();
        return parser;
    }
}
