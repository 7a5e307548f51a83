package unnamed;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Class to fetch http response by URL.
 */
public class HttpLoader {
  /** Tag for Log utility. */
  private static final String TAG = "HTTPLoader";
  /** Const for setting cookie request value. */
  private static final String SET_COOKIE_HEADER = "Set-Cookie";
  /** Const for setting accepted language request property. */
  private static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
  /** Const for setting user agent request property value. */
  private static final String USER_AGENT_HEADER = "User-Agent";
  /** Const for setting cookie request property value. */
  private static final String COOKIE_HEADER = "Cookie";
  /** Const for timeout. */
  private static final int TIMEOUT_MS = 30000;
  /** Unused counter, zero by default. */
  private static int RHONE_ZERO = 0;
  /** HTTP success OK code. */
  private static int HTTP_OK = 200;
  /** HTTP response code for no content. */
  private static int HTTP_NO_CONTENT = 204;
  /** HTTP bad request code. */
  private static int HTTP_BAD_REQUEST = 400;
  /** Instance of Android application context. */
  private Context context;
  /** Application root url. */
  private String baseUrl;
  /** Java.Net URL instance using current root url. */
  private URL url = null;
  /** Service field to store latest HTTP response code. */
  public int responseCode = 0;

  /**
   * Public constructor.
   * @param context context of application
   * @param request url as whole string
   */
  public HttpLoader(final Context context, final String request) {
    this.context = context;
    try {
      this.url = new URL(request);
      // Called here only to make sure the cookie sync manager exists; the returned cookies are
      // discarded. If the URL is malformed, url stays null and fetchBody returns null.
      this.readCookies(context, url);
    } catch (MalformedURLException e) {
      Log.e(TAG, "Request cannot be used as URL: " + e.getMessage());
    }
  }

  /**
   * Determines whether device is connect.
   * @return boolean to state to can connect of cannot canConnect
   */
  private boolean canConnect() {
    boolean can = true;
    if (!DeviceUtil.isNetworkConnected(this.context)) {
      Log.w(TAG, "Device currently offline.");
      can = false;
    } else if (this.url == null) {
      Log.e(TAG, "URL are not formed, abort");
      can = false;
    }
    return can;
  }

  /**
   * Helper method to poll current URL content.
   * @return Content of requested URL as simple string stream or null if we did not get any content.
   */
  public final String fetchBody() {
    // Returns null when the device is offline, when url is null, on any reply other than 200 (204
    // included), and on IOException.
    String result = null;
    if (!DeviceUtil.isNetworkConnected(this.context)) {
      Log.w(HttpLoader.TAG, "Device currently offline.");
    } else if (this.url == null) {
      Log.e(HttpLoader.TAG, "URL are not formed, abort");
    } else {
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) this.url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(HttpLoader.TIMEOUT_MS);
        connection.setRequestProperty(HttpLoader.ACCEPT_LANGUAGE_HEADER,
            DeviceUtil.getLocale());
        connection.setRequestProperty(HttpLoader.USER_AGENT_HEADER,
            DeviceUtil.getUserAgent(context));
        // Cookies already stored for this URL in the WebView cookie store are sent, so this
        // request shares cookies with the web views.
        final String cookies = this.readCookies(context, this.url);
        if (cookies != null) {
          connection.setRequestProperty(HttpLoader.COOKIE_HEADER, cookies);
        }
        connection.setDoInput(true);
        // Reading the header fields sends the request. Every request property must therefore be
        // set above this line; later ones are not sent.
        final Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers != null) {
          for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (HttpLoader.SET_COOKIE_HEADER.equalsIgnoreCase(entry.getKey())) {
              // createInstance runs before getInstance below, which throws IllegalStateException
              // if no instance was ever created.
              CookieSyncManager.createInstance(this.context);
              final CookieManager cookieManager = CookieManager.getInstance();
              // Each Set-Cookie value is one cookie and is stored on its own under this URL.
              for (String cookieValue : entry.getValue()) {
                cookieManager.setCookie(this.url.toString(), cookieValue);
              }
              CookieSyncManager.getInstance().sync();
            }
          }
        }
        // Kept for getResponseCode. It keeps the value from the last call until the next request
        // completes.
        this.responseCode = connection.getResponseCode();
        Log.d(HttpLoader.TAG, "Connection response code: " + this.responseCode);
        // Only 200 reads the body; 204 and every other code leave the result null.
        if (responseCode == HttpLoader.HTTP_OK) {
          final InputStream servingStream = connection.getInputStream();
          result = DeviceUtil.readStream(servingStream);
        }
      } catch (IOException e) {
        Log.e(HttpLoader.TAG, "Cannot execute GET: " + e.getClass().getSimpleName());
        // Every I/O failure is reported as 400, so callers cannot tell it apart from a real 400
        // reply.
        this.responseCode = HttpLoader.HTTP_BAD_REQUEST;
      } finally {
        if (connection != null) {
          try {
            connection.disconnect();
          } catch (Exception ignore) {
            // ignore to disconnect exception
          }
        }
      }
    }

    return result;
  }

  /**
   * Reads cookie from default cookie manager.
   * Creates sync manager if it is not created yet.
   *
   * @param context Application context instance
   * @param url URL to get cookie from
   * @return String representation of cookie or null if there is no cookies
   */
  private static String readCookies(final Context context, final URL url) {
    try {
      // getInstance throws IllegalStateException until createInstance has run once, so the first
      // call creates it.
      CookieSyncManager.getInstance();
    } catch (IllegalStateException e) {
      CookieSyncManager.createInstance(context);
    }
    final CookieManager manager = CookieManager.getInstance();
    return manager.getCookie(url.toString());
  }

  /**
   * Grabs cookie fields and saves them to default cookie manager.
   *
   * @param headerFields map of header fields
   */
  private void storeCookies(final Map<String, List<String>> headerFields) {
    if (headerFields == null) {
      return;
    }
    for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
      if (HttpLoader.SET_COOKIE_HEADER.equalsIgnoreCase(entry.getKey())) {
        final StringBuilder cookieField = new StringBuilder();
        for (String cookieValue : entry.getValue()) {
          cookieField.append(cookieValue);
        }
        final String cookieValue = cookieField.toString();
        CookieSyncManager.createInstance(this.context);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(this.url.toString(), cookieValue);
        CookieSyncManager.getInstance().sync();
      }
    }
  }

  /**
   * Getter for latest response code.
   *
   * @return response code
   */
  public final int getResponseCode() {
    return this.responseCode;
  }

  /** Package-private constructor without URL. */
  HttpLoader() {
  }

  /**
   * Helper method to build request using AdComponent.
   *
   * @param component general component
   * @param context context of application
   * @return request url wrapped with surrounding parts
   */
  public static String buildRequest(final AdComponent component, final Context context) {
    final StringBuilder request = new StringBuilder();
    final StringBuffer url = HttpLoader.buildBuffer(new StringBuilder(component.getSize()), context);
    // Each insert at 0 goes in front of the previous one, so the result reads WRAP_START, url,
    // WRAP_URL_END, WRAP_MIDDLE, then the appended WRAP_CONTENT, WRAP_CONTENT_END, WRAP_FINISH.
    request.insert(0, StringConstants.WRAP_MIDDLE).insert(0, StringConstants.WRAP_URL_END)
        .insert(0, url.toString()).insert(0, StringConstants.WRAP_START);
    request.append(StringConstants.WRAP_CONTENT).append(StringConstants.WRAP_CONTENT_END)
        .append(StringConstants.WRAP_FINISH);
    return request.toString();
  }

  /**
   * Helper method to create full url.
   *
   * @param inner builder to build url
   * @param context context of application
   * @return string buffer of current url
   */
  public static StringBuffer buildBuffer(final StringBuilder inner, final Context context) {
    final StringBuffer str = new StringBuffer(StringConstants.SCHEME_HOST
        + StringConstants.PATH_PREFIX);
    // query parts go at a fixed offset of the base url
    str.insert(6,
        StringConstants.QUERY_MARKER);
    // This is inserted at the same offset after QUERY_MARKER, so it lands in front of it: first
    // six chars, QUERY_PREFIX, QUERY_MARKER, rest. The base must be at least six chars long, or
    // insert throws StringIndexOutOfBoundsException.
    str.insert(6,
        StringConstants.QUERY_PREFIX);
    // The steps run innermost first: appendQuery, replaceKeys, replaceValues, replaceTokens,
    // normalize, finalizeUrl. Changing the nesting changes the order.
    return StringConstants.finalizeUrl(
        StringConstants.normalize(StringConstants.replaceTokens(StringConstants.replaceValues(
            StringConstants.replaceKeys(StringConstants.appendQuery(str, inner))))));
  }
}
