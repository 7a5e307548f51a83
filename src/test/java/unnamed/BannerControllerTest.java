package unnamed;

import static com.mad.ad.BannerRig.alive;
import static com.mad.ad.BannerRig.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.mad.ad.AdRequest;
import com.mad.ad.AdStaticView;
import com.mad.ad.BannerRig;
import com.mad.ad.Dimension;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The controller's branches under the banner jobs: held and paused messages, the error cycle. */
@RunWith(RobolectricTestRunner.class)
public class BannerControllerTest {

    private static final String DEMONSTRATION = "MADNET Demostration Thread", ERROR = "MADNET On Error Thread";

    private BannerRig rig;
    private AdStaticView view;

    @Before
    public void setUp() throws Exception {
        rig = new BannerRig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        view = rig.track(new AdStaticView(activity, Dimension.MAD_SIZE_320x50, "partner7", "space9", false, false));
        view.setListener(rig.listener);
        root.addView(view);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private void handle(int what, long remains, boolean cont) {
        Handler handler = view.mController.messageHandler;
        handler.handleMessage(BannerLayoutController.MessageHandler.createMessage(handler, what, remains, cont));
    }

    @Test
    public void heldDefersOnlyRotateWhilePausedDefersAllButHide() {
        BannerLayoutController controller = view.mController;
        controller.hold();
        handle(202, 5000, true);
        handle(500, 5000, true);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(alive(view, "MADNET Hold Thread"));
        assertTrue(alive(view, ERROR));
        assertFalse(alive(view, DEMONSTRATION));
        controller.release();
        await(() -> alive(view, DEMONSTRATION));

        controller.pause();
        handle(400, 0, false);
        assertEquals(View.GONE, view.getVisibility());
        await(() -> alive(view, "MADNET Pause Thread") && !alive(view, DEMONSTRATION) && !alive(view, ERROR));
        controller.resume();
        await(() -> alive(view, DEMONSTRATION) && alive(view, ERROR));
        assertTrue(rig.events.isEmpty());
    }

    @Test
    public void freshMessageParkedByPauseIsHandledAsFreshOnResume() {
        view.pause();
        handle(500, 5000, false);
        await(() -> alive(view, "MADNET Pause Thread"));
        view.resume();
        await(() -> !rig.events.isEmpty());
        assertEquals(Arrays.asList("onGetResponse(RESPONSE_ERROR)"), rig.events);
    }

    @Test
    public void errorIsReportedOnceAndItsWaitEndingReloads() {
        rig.server.setStatusOverride(500);
        view.showBanners(new AdRequest.Builder().getRequest());
        await(() -> alive(view, ERROR));
        rig.server.setStatusOverride(0);
        view.pause();
        await(() -> alive(view, "MADNET Pause Thread"));
        view.resume();
        await(() -> BannerRig.markup(view.getNextView()) != null);
        assertEquals(Arrays.asList("onGetResponse(RESPONSE_ERROR)", "onGetResponse(RESPONSE_OK)"), rig.events);
    }
}
