package cn.rentetix.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        AppHost.backend();
    }

    @Test
    public void freshInstallEndsOnLogin() {
        Activity screen = AppHost.start(null);
        assertEquals(AccountActivity.class, screen.getClass());
    }

    @Test
    public void savedLoginEndsOnMainWithHomeTab() {
        AppHost.registerLawyer("13700000001", "password1");
        UserPrefs.setLoginName(RuntimeEnvironment.getApplication(), "13700000001");
        UserSession.getInstance().setSecondaryCode(RuntimeEnvironment.getApplication(), "password1");

        Activity screen = AppHost.start(null);
        assertEquals(MainActivity.class, screen.getClass());
        int tabs = 0;
        for (int id : new int[]{R.id.tab_home, R.id.tab_search, R.id.tab_needs, R.id.tab_cart, R.id.tab_mine}) {
            tabs += screen.findViewById(id).isShown() ? 1 : 0;
        }
        assertEquals(5, tabs);
        Fragment shown = ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof HomeFragment && shown.isVisible());
    }
}
