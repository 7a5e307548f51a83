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
   * @param sender sender of url
   */
  PageLoadClient(final DualWebView sender) {
    this.owner = sender;
  }

  @Override
  public void onPageFinished(final WebView webView, final String url) {
    // The base client's handling runs first, then the DualWebView hook.
    super.onPageFinished(webView, url);
    @SuppressWarnings("unused")
    DualWebView dw = this.owner;
    DualWebView.onPageLoaded();
  }
}
