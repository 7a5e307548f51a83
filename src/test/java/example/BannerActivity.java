package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mad.ad.AdRequest;
import com.mad.ad.AdResponseStatus;
import com.mad.ad.AdStaticView;
import com.mad.ad.Dimension;
import com.mad.ad.simple.BannerLayout;

/** The SDK's example: an app screen with a 320x50 banner under its text, printing the ad events. */
public class BannerActivity extends Activity implements BannerLayout.AdListener {

    AdStaticView banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("My app");
        layout.addView(text);
        banner = new AdStaticView(this, Dimension.MAD_SIZE_320x50, "partner7", "space9", false, false);
        banner.setListener(this);
        layout.addView(banner);
        setContentView(layout);
        banner.showBanners(new AdRequest.Builder().addKeyword("cars").getRequest());
    }

    private static void print(String event) {
        System.out.println("AdListener." + event);
    }

    public void onGetResponse(AdResponseStatus status) {
        print("onGetResponse(" + status + ")");
    }

    public void onReady() {
        print("onReady()");
    }

    public void onClick() {
        print("onClick()");
    }

    public void onExpand() {
        print("onExpand()");
    }

    public void onExpandClose() {
        print("onExpandClose()");
    }

    public void onResize() {
        print("onResize()");
    }

    public void onResizeClose() {
        print("onResizeClose()");
    }
}
