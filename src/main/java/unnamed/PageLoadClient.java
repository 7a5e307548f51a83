package unnamed;

import android.webkit.WebView;

/**
 * Web view client that notifies after page has been loaded.
 * It actually calls helper method of {@link DualWebView}
 */
final class PageLoadClient
  extends BaseWebViewClient {
  /** Reference to owner. */
  private DualWebView owner;

  /**
   * Creates client and applies owner to it.
   * @param owner view that owns this client
   */
  PageLoadClient(final DualWebView owner) {
    this.owner = owner;
  }

  @Override
  public void onPageFinished(final WebView webView, final String url) {
    // The base client's handling runs first, then the DualWebView hook.
    super.onPageFinished(webView, url);
    DualWebView.onPageLoaded();
  }
}
