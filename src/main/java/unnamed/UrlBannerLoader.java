/*
 * Fetches banner content over HTTP and renders it. load treats the component's size property as a
 * URL and downloads the body with fetchContent. It then replaces the size with that body and
 * passes the component to AnimationFactory.buildString.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

final class UrlBannerLoader {

	private final static String LOG_TAG = "UrlBannerWrapper";

	static String load(final AdComponent component, final Context context) {
		String content = null;
		// Any IOException, including a MalformedURLException from a bad address, is logged and
		// makes load return null.
		try {
			content = fetchContent(component.getSize());
		} catch (IOException e) {
			Log.e(LOG_TAG, "Cant get banner content: " + e.getMessage());
		}

		if (content != null) {
			// This changes the caller's component: afterwards its size holds the downloaded text,
			// not the URL.
			component.setSize(content);
			return AnimationFactory.buildString(component, context);
		} else {
			return null;
		}
	}

	private static String fetchContent(final String requestUrl) throws IOException {
	    final URL url = new URL(requestUrl);
	    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    connection.setRequestMethod("GET");
	    connection.setUseCaches(false);
	    connection.setDoInput(true);
	    // An HTTP error status makes getInputStream throw IOException, which load turns into null.
	    // The connection is released on that path too.
	    try {
	    	return DeviceUtil.readStream(connection.getInputStream());
	    } finally {
			connection.disconnect();
	    }
	}
}
