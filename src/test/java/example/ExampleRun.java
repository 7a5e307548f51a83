package example;

import android.view.View;

import com.mad.ad.BannerRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs BannerActivity under Robolectric against the ad-server stand-in (a connected network, the
 * stand-in as HTTP proxy) until its first banner has rotated in, then prints the banner's markup.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        BannerRig rig = new BannerRig();
        System.out.println("SDK loaded from " + BannerActivity.class.getClassLoader().getResource("com/mad/ad/AdStaticView.class"));
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
        rig.track(activity.banner);
        BannerRig.await(() -> activity.banner.getVisibility() == View.VISIBLE && activity.banner.isAnimationEmpty());
        System.out.println("Banner markup: " + BannerRig.markup(activity.banner.getActiveView()));
        rig.close();
    }
}
