package com.mad.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mad.ad.simple.BannerLayout;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;

/**
 * Test helper for clicks and full-screen activities: a local server (paths ending .png give an 8x8
 * PNG, /r/PATH answers 302 to /PATH, /302 answers 302 without Location, others a page), a bounded
 * wait on the main looper and an AdListener that records its calls.
 */
public final class LocalSite {

    private final HttpServer server;

    public LocalSite() throws IOException {
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEklEQVR4nGP4z8CAFWEXHbQSACj/P8Fu7N9hAAAAAElFTkSuQmCC");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png : "<html><body>page</body></html>".getBytes();
            int status = path.startsWith("/r/") || path.equals("/302") ? 302 : 200;
            if (path.startsWith("/r/")) {
                exchange.getResponseHeaders().add("Location", path.substring(2));
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Idles the main looper until the value is there (not null, not false), for up to 10 s. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        for (T v = value.get(); ; v = value.get()) {
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** An AdListener adding the name of each call to events. */
    public static BannerLayout.AdListener recorder(List<String> events) {
        return (BannerLayout.AdListener) Proxy.newProxyInstance(LocalSite.class.getClassLoader(),
                new Class<?>[] {BannerLayout.AdListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
    }
}
