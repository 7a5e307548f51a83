package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.mad.ad.AdStaticView;
import com.mad.ad.BannerRig;
import com.mad.ad.BrowserActivity;
import com.mad.ad.Dimension;
import com.mad.ad.ImageActivity;
import com.mad.ad.InterstitialActivity;
import com.mad.ad.LocalSite;
import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ad clicks and the routing rules of RedirectManager. */
@RunWith(RobolectricTestRunner.class)
public class ClickTest {

    private LocalSite site;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        site = new LocalSite();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        OrmmaView.setUseInternalBrowser(true);
        site.stop();
    }

    /** Routes a click on url in view synchronously and gives what it started, as "class|action|type|url". */
    private String route(OrmmaView view, String path) {
        new RedirectManager(view, site.url(path)).openUrl(true, true, true);
        return started(shadowOf((Activity) view.getContext()).getNextStartedActivity());
    }

    private String started(Intent intent) {
        if (intent == null) {
            return null;
        }
        String target = intent.getComponent() == null ? intent.getAction() + "|" + intent.getType() : intent.getComponent().getClassName().replace("com.mad.ad", "");
        String url = intent.getComponent() == null ? intent.getDataString() : intent.getStringExtra(intent.hasExtra("url") ? "url" : "url_to_load");
        return target + "|" + url.replace(site.url(""), "");
    }

    private OrmmaView loaded(String format, String handler, String target) {
        HtmlComponent html = new HtmlComponent();
        html.setSize("<html><a href='/x'>ad</a></html>");
        html.setFormat(format);
        html.setHandler(handler);
        html.setTarget(target);
        OrmmaView view = new OrmmaView(host);
        view.loadComponent(html);
        return view;
    }

    @Test
    public void bannerLinkReportsClickAndOpensTheRedirectTarget() throws Exception {
        AdStaticView banner = new AdStaticView(host, Dimension.MAD_SIZE_320x50, "partner", "space", true, false);
        host.setContentView(banner);
        List<String> events = new ArrayList<String>();
        banner.setListener(BannerRig.recorder(BannerLayout.AdListener.class, events));
        OrmmaView web = banner.getActiveView();

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site.url("/r/r/promo.png"));

        assertEquals("[onClick]", events.toString());
        assertEquals(".ImageActivity|/promo.png", started(BannerRig.await(() -> shadowOf(host).getNextStartedActivity())));
        banner.setUseInternalBrowser(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, site.url("/page"));
        assertEquals("android.intent.action.VIEW|null|/page", started(BannerRig.await(() -> shadowOf(host).getNextStartedActivity())));
        assertEquals("[onClick, onClick]", events.toString());
    }

    @Test
    public void finalUrlRoutesByExtensionInOrder() {
        OrmmaView view = new OrmmaView(host);
        assertEquals(".ImageActivity|/clip.mp4?frame.png", route(view, "/clip.mp4?frame.png"));
        assertEquals("android.intent.action.VIEW|video/*|/clip.3gp", route(view, "/clip.3gp"));
        assertEquals("android.intent.action.VIEW|audio/*|/song.ogg", route(view, "/r/song.ogg"));
        assertEquals(".BrowserActivity|/page", route(view, "/page"));
        assertEquals(".BrowserActivity|/page?q=a%26b%2Bc", route(view, "/page?q=a%26b%2Bc"));
    }

    @Test
    public void interstitialOpensPagesInTheExternalBrowserUnlessTheTargetIsFalse() {
        for (String target : new String[] { null, "false" }) {
            HtmlComponent html = new HtmlComponent();
            html.setFormat("standard");
            html.setHandler("open_url");
            html.setTarget(target);
            ComponentGroup group = new ComponentGroup();
            group.addComponent(html);
            InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class,
                    new Intent(host, InterstitialActivity.class).putExtra("banner_to_load", group)).setup().get();
            assertEquals(target == null ? "android.intent.action.VIEW|null|/page" : ".BrowserActivity|/page",
                    route(activity.adWebView, "/page"));
        }
    }

    @Test
    public void clickActionsComeBeforeRedirects() {
        assertEquals(".BrowserActivity|/page", route(loaded("standard", null, null), "/page"));
        assertEquals("android.intent.action.VIEW|null|/page", route(loaded("standard", "open_url", "true"), "/page"));
        assertEquals("android.intent.action.VIEW|audio/*|/page", route(loaded("standard", "play_audio", null), "/page"));
        assertEquals("android.intent.action.VIEW|video/*|/page", route(loaded("standard", "play_video", null), "/page"));
        assertEquals(".ImageActivity|/page", route(loaded("standard", "store_picture", null), "/page"));
        assertEquals(".BrowserActivity|/pic.png", route(loaded("standard", "store_picture", "false"), "/pic.png"));
        assertEquals(".BrowserActivity|/song.mp3", route(loaded("standard", "install_app", "false"), "/song.mp3"));
        assertEquals("android.intent.action.VIEW|audio/*|/song.mp3", route(loaded("standard", "install_app", null), "/r/song.mp3"));
        assertEquals("android.intent.action.VIEW|audio/*|/song.wav", route(loaded("mraid", "play_video", null), "/song.wav"));
    }

    @Test
    public void redirectWithoutLocationOrInALoopOpensNothing() {
        assertNull(route(new OrmmaView(host), "/302"));
        assertNull(route(new OrmmaView(host), "/loop"));
    }

    /** The Cookie store's value for the site, split into its cookies, sorted. */
    private List<String> cookies() {
        List<String> cookies = Arrays.asList(CookieManager.getInstance().getCookie(site.url("/cookie")).split("; "));
        Collections.sort(cookies);
        return cookies;
    }

    @Test
    public void everySetCookieHeaderIsStoredAsItsOwnCookie() {
        BannerRig.online(true);
        new LegacyHttpLoader(host, site.url("/cookie"), true).loadGroup();
        assertEquals(Arrays.asList("a=1", "b=2"), cookies());
        CookieManager.getInstance().removeAllCookies(null);
        route(new OrmmaView(host), "/cookie");
        assertEquals(Arrays.asList("a=1", "b=2"), cookies());
    }
}
