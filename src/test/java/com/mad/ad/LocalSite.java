package com.mad.ad;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Base64;

/**
 * A local server of pages and images for the tests (paths ending .png give a 640x1600 PNG, larger than the screen, /r/PATH answers 302 to /PATH, /302 answers 302 without Location, /loop 302 to itself, /cookie a page with two Set-Cookie headers, others a page).
 */
public final class LocalSite {

    private final HttpServer server;

    public LocalSite() throws IOException {
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAoAAAAZAAQAAAADBEc4pAAAAlElEQVR42u3BMQEAAADCoPVPbQlPoAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA4G/6TwABKubqeQAAAABJRU5ErkJggg==");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png : "<html><body>page</body></html>".getBytes();
            int status = path.startsWith("/r/") || path.equals("/302") || path.equals("/loop") ? 302 : 200;
            if (path.startsWith("/r/") || path.equals("/loop")) {
                exchange.getResponseHeaders().add("Location", path.startsWith("/r/") ? path.substring(2) : path);
            }
            if (path.equals("/cookie")) {
                exchange.getResponseHeaders().add("Set-Cookie", "a=1");
                exchange.getResponseHeaders().add("Set-Cookie", "b=2");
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
}
