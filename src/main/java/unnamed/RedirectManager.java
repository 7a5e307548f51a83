/*
 * Decides what happens when an ad link is opened. openUrl first lets tryOpen act on the ad's
 * configured click action. If nothing is handled, it requests the URL over HTTP, follows 301 and
 * 302 Location headers itself through resolveFinalUrl, resolveLocation and openConnection, and
 * opens the final URL as image, video, audio or web page by its suffix. Host, scheme and redirect
 * count are instance fields shared across this recursion, and cookies are read from and written
 * back to the WebView CookieManager on each hop, all on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.mad.ad.ImageActivity;
import com.mad.view.OrmmaView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class RedirectManager {

    private static final String LOG_TAG = "OrmmaRedirectManager";

    /**
     * Intent extra key under which openImage passes the URL to ImageActivity.
     */
    private static final String EXTRA_URL = "url_to_load";
    /**
     * The ad link, used as is by tryOpen and as the start of redirect resolution.
     */
    private String url;

    /**
     * What String.lastIndexOf returns when the suffix is absent.
     */
    private static final int NO_RESULT = -1;

    /**
     * Authority and protocol of the URL openConnection parsed last; resolveLocation uses them to
     * complete a Location such as /next.
     */
    private String host;
    private String scheme;
    // Hops followed so far; a chain longer than MAX_REDIRECTS, such as a loop, opens nothing.
    private int redirects;
    private static final int MAX_REDIRECTS = 20;

    private OrmmaView view;


    private static final String LOCATION_HEADER = "Location";
    private static final String DOMAIN_HEADER = "Domain";

    public RedirectManager(OrmmaView view, String url){
        this.url = url;
        this.view = view;
    }

    protected final void openUrl(boolean back, boolean refresh, boolean menu) {
        boolean handled = tryOpen(back, refresh, menu);
        if (handled) {
            return;
        }
        // Blocks while connecting; a null result, from a failed request, a missing Location
        // header or too many redirects, opens nothing.
        String finalUrl = resolveFinalUrl(url);
        if (finalUrl == null) {
            return;
        }

        if (isImageUrl(finalUrl)) {
            openImage(finalUrl);
            return;
        }
        if (isVideoUrl(finalUrl)) {
            playVideo(finalUrl);
            return;
        }
        if (isMediaUrl(finalUrl)) {
            playAudio(finalUrl);
            return;
        }
        openWebPage(finalUrl);
    }

    /**
     * Only ads whose type is set and is not mraid are handled here, and a missing click action
     * counts as open_url. The actions are distinct strings, so at most one branch runs. For
     * open_url and open_map the external default comes from view.isExternalByDefault(), while the
     * later actions count as external when getOpenExternal is null.
     */
    private boolean tryOpen(boolean back, boolean refresh, boolean menu) {
        boolean handled = false;
        if (view.adSettings.getAdType() != null && !view.adSettings.getAdType().equals("mraid")) {
            String action = view.adSettings.getClickAction();
            if (action == null)
                action = "open_url";
            if (action.equals("open_url") || action.equals("open_map")) {
                boolean external = view.isExternalByDefault();
                if (view.adSettings.getOpenExternal() != null)
                    external = view.adSettings.getOpenExternal();
                handled = true;
                view.openWithTarget(url, back, refresh, menu, external);
            }
            boolean external = view.adSettings.getOpenExternal() == null ? true : view.adSettings.getOpenExternal();
            if (action.equals("play_audio")){
                handled = true;
                view.playAudio(url,true,true,false,false,"fullscreen", "exit");
            }

            if (action.equals("play_video")) {
                handled = true;
                view.playVideo(url,false,true,true,false,null,"fullscreen", "exit");
            }
            // When external the picture goes to ImageActivity, otherwise it is passed to
            // openWithTarget with external false.
            if (action.equals("store_picture")) {
                handled = true;
                if (external) {
                    openImage(url);
                } else {
                    view.openWithTarget(url, back, refresh, menu, false);
                }
            }
            // An external install_app stays unhandled, so openUrl resolves redirects and opens the
            // result instead.
            if (action.equals("install_app")) {
                if (!external) {
                    handled = true;
                    view.openWithTarget(url, back, refresh, menu, false);
                }
            }
        }
        return handled;
    }

    private void openWebPage(String url){
        view.open(url,true,true,true);
    }

    private void playAudio(String url){
        view.playAudio(url,true,true,false,false,"fullscreen", "exit");
    }

    /**
     * Reached from openUrl only after isVideoUrl returned false.
     */
    private boolean isMediaUrl(String url){
        if (indexOf(url, MediaExtensions.EXTENSION_3GP) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, MediaExtensions.EXTENSION_WAV) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, MediaExtensions.EXTENSION_MP4) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, MediaExtensions.EXTENSION_MP3) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, MediaExtensions.EXTENSION_OGG) != NO_RESULT) {
            return true;
        }

        return false;
    }

    private void playVideo(String url){
        view.playVideo(url, false, true, true, false, null, "fullscreen", "exit");
    }

    private boolean isVideoUrl(String url){
        if (indexOf(url, VideoExtensions.VIDEO_EXTENSION_3GP) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, VideoExtensions.VIDEO_EXTENSION_MP4) != NO_RESULT) {
            return true;
        }

        return false;
    }

    /**
     * Without a context no activity can be started, so nothing happens.
     */
    private void openImage(String imageUrl) {
        if (view.getContext() == null) {
            return;
        }
        Intent imageIntent = new Intent(view.getContext(), ImageActivity.class);
        imageIntent.putExtra(EXTRA_URL, imageUrl);
        view.getContext().startActivity(imageIntent);
    }

    private boolean isImageUrl(String url){
        if (indexOf(url, ImageExtensions.EXTENSION_GIF) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, ImageExtensions.EXTENSION_JPEG) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, ImageExtensions.EXTENSION_JPG) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, ImageExtensions.EXTENSION_PNG) != NO_RESULT) {
            return true;
        }
        if (indexOf(url, ImageExtensions.EXTENSION_BMP) != NO_RESULT) {
            return true;
        }

        return false;
    }

    private static int indexOf(final String source, String word) {
        return source.lastIndexOf(word);
    }

    /**
     * Each call makes one request and recurses through resolveLocation on 301 or 302, so for a
     * chain a to b to c the result is c as requested. Any other status returns the URL passed in;
     * a status of 400 or more already made getInputStream throw inside openConnection, which ends
     * in null here.
     */
    private String resolveFinalUrl(String baseDestinationUrl) {
        try {
            // get connection
            HttpURLConnection connection = openConnection(baseDestinationUrl);
            if (connection == null) {
                return null;
            }

            int responseCode = connection.getResponseCode();
            Log.w(LOG_TAG, "redirect response code = " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    ||  responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                return resolveLocation(connection);
            }

            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    ||  responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                return null;
            }
            // The returned URL is the requested one as it was given, not anything taken from the
            // response.
            String normalizedUrl = baseDestinationUrl;

            String contentType = connection.getHeaderField("Content-Type");
            Log.w(LOG_TAG, "Content-Type = " + contentType);

            return normalizedUrl;
        } catch (IOException e) {
            Log.e(LOG_TAG, "coversion on " + baseDestinationUrl + " failed");
            e.printStackTrace();
        } catch (UnrecognizedUriException e) {
            Log.e(LOG_TAG, "FinalRedirectUriHandledButNotRecognizedByHttpConnectionException invoked");
            if (isSpecialScheme(baseDestinationUrl)) {
                return baseDestinationUrl;
            }
        }
        return null;
    }

    /**
     * A plain substring test, so a name anywhere in the string matches, not only before the colon.
     */
    private static boolean isSpecialScheme(String candidate) {
        if (candidate == null) {
            return false;
        }
        if (candidate.contains(IntentSchemes.SCHEME_TEL)) {
            return true;
        }
        if (candidate.contains(IntentSchemes.SCHEME_MAILTO)) {
            return true;
        }
        if (candidate.contains(IntentSchemes.SCHEME_SMS)) {
            return true;
        }
        if (candidate.contains(IntentSchemes.SCHEME_MARKET)) {
            return true;
        }
        return false;
    }

    private String resolveLocation(HttpURLConnection connection) {
        String location = connection.getHeaderField(LOCATION_HEADER);
        if (location == null || ++redirects > MAX_REDIRECTS) {
            return null;
        }
        if (location.startsWith("/")) {
            // no domain?
            String domain = connection.getHeaderField(DOMAIN_HEADER);
            if (domain == null) {
                domain = scheme + "://" + host;
            } else if (!(domain.startsWith("http://") || domain.startsWith("https://"))) {
                domain = scheme + "://" + domain;
            }
            location = domain + location;
        }
        // scheme and host had to be read above, before this call, because openConnection
        // overwrites them for the next URL.
        return resolveFinalUrl(location);
    }

    /**
     * Returns null only for a null URL; IOException covers network failures and statuses of 400 or
     * more, while a malformed URL becomes UnrecognizedUriException.
     */
    private HttpURLConnection openConnection(String baseDestinationUrl) throws IOException, UnrecognizedUriException{
        if (baseDestinationUrl == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(baseDestinationUrl);
            host = url.getAuthority();
            scheme = url.getProtocol();
            connection = (HttpURLConnection) url.openConnection();
            String cookies = getCookies(url); // null means not getting the cookies
            if (cookies != null) {
                connection.setRequestProperty("Cookie",cookies);
            }
            // Redirects must come back as 301 or 302 so resolveFinalUrl can read Location; like
            // the Cookie property, this has to be set before getInputStream connects.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Opening the input stream sends the request; the body is closed unread because only
            // status and headers are used.
            connection.getInputStream().close();
            Map<String, List<String>> headers = connection.getHeaderFields();
            // getCookies reads these back on the next hop, so a cookie set by one redirect is sent
            // with the following request when its URL matches.
            storeCookies(headers, view.getContext(), url);
        } catch (MalformedURLException e) {
            throw new UnrecognizedUriException();
        }
        return connection;
    }

    /**
     * Extending Throwable makes it checked, so openConnection and resolveFinalUrl must declare or
     * catch it.
     */
    final class UnrecognizedUriException extends Throwable {

        private RedirectManager manager;
    }

    /**
     * Each Set-Cookie value is one cookie and is stored on its own for the requested URL.
     */
    private static void storeCookies(Map<String, List<String>> headers, Context context, URL url) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // HttpURLConnection keys the status line under null, and equalsIgnoreCase(null) is
            // false, so that entry is skipped.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                // CookieSyncManager.getInstance requires a prior createInstance, hence this call
                // before the sync below.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                for (String value : header.getValue()) {
                    cookieManager.setCookie(url.toString(), value);
                }
                CookieSyncManager.getInstance().sync();
            }
        }

    }

    /**
     * Null when the store holds no cookies for this URL, in which case openConnection sends no
     * Cookie header.
     */
    private static String getCookies(URL url) {
        return CookieManager.getInstance().getCookie(url.toString());
    }
}
