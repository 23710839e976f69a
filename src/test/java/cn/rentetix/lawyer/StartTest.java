/*
 * Starts the real application through AppHost from the launcher's SplashActivity and checks which
 * screen the start ends on. With nothing saved it ends on AccountActivity. With a registered login
 * name and password saved it ends on MainActivity, showing all five tabs and the home fragment.
 * With an ad image configured, two taps on the skip control must produce a single LAW0130 request.
 */
package cn.rentetix.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.rentetix.lawyer.account.activity.AccountActivity;
import cn.rentetix.lawyer.common.UserPrefs;
import cn.rentetix.lawyer.common.UserSession;
import cn.rentetix.lawyer.main.activity.MainActivity;
import cn.rentetix.lawyer.main.fragment.HomeFragment;

/**
 * The start: the real application and the launcher's SplashActivity, followed screen by screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void startBackend() {
        // Called before every test so that AppHost's backend is in place before the launcher runs.
        AppHost.backend();
    }

    @Test
    public void freshInstallEndsOnLogin() {
        // RunApp passes System.out here to print each screen; these tests pass null.
        Activity screen = AppHost.start(null);
        assertEquals(AccountActivity.class, screen.getClass());
    }

    @Test
    public void savedLoginEndsOnMainWithHomeTab() {
        // A registered account plus a saved login name and session password is the state that
        // sends the start to MainActivity rather than to the AccountActivity of the empty state
        // above.
        AppHost.registerLawyer("13700000001", "password1");
        UserPrefs.setLoginName(RuntimeEnvironment.getApplication(), "13700000001");
        UserSession.getInstance().setPassword(RuntimeEnvironment.getApplication(), "password1");

        Activity screen = AppHost.start(null);
        assertEquals(MainActivity.class, screen.getClass());
        int tabs = 0;
        // isShown() is true only when the view and all its ancestors are visible, so each of the
        // five tab ids adds one only if it is really displayed.
        for (int id : new int[]{R.id.tab_home, R.id.tab_search, R.id.tab_needs, R.id.tab_cart, R.id.tab_mine}) {
            tabs += screen.findViewById(id).isShown() ? 1 : 0;
        }
        assertEquals(5, tabs);
        Fragment shown = ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The fragment in content_frame must be a HomeFragment and visible, not merely attached.
        assertTrue(shown instanceof HomeFragment && shown.isVisible());
    }

    @Test
    public void skipTappedTwiceLogsInOnce() throws Exception {
        AppHost.registerLawyer("13700000002", "password1");
        UserPrefs.setLoginName(RuntimeEnvironment.getApplication(), "13700000002");
        UserSession.getInstance().setPassword(RuntimeEnvironment.getApplication(), "password1");
        // An 8x8 RGB PNG written to the cache dir; the lawyer.backend.ad property names this file
        // for the backend, and the test then waits for the skip view to be shown.
        File ad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", ad);
        System.setProperty("lawyer.backend.ad", ad.getPath());
        try {
            View skip = AppHost.launch().findViewById(R.id.text_view_timer);
            assertTrue(AppHost.waitFor(skip::isShown));
            // Counts LAW0130 answers before the taps; the two clicks in a row must add exactly
            // one, checked after AppHost.run(1000) so that a late second request would still be
            // counted.
            int logins = AppHost.answered("LAW0130");
            skip.performClick();
            skip.performClick();
            // The one screen started is MainActivity, and after the run getNextStartedActivity()
            // is null, so the second tap started nothing more.
            assertEquals(MainActivity.class, AppHost.next().getClass());
            AppHost.run(1000);
            assertEquals(logins + 1, AppHost.answered("LAW0130"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Cleared in finally so the ad property does not leak into later tests running in the
            // same JVM.
            System.clearProperty("lawyer.backend.ad");
        }
    }
}
