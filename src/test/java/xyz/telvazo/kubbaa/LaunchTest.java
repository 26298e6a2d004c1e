/*
 * Checks which screen the launcher, HomeActivity, leads to under Robolectric, with no server
 * started. Each test begins from TestApp.phone(); whether the "installed" preference is set
 * decides between the install screen and a four-page pager.
 */
package xyz.telvazo.kubbaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.telvazo.kubbaa.fragments.GabateeFragment;
import xyz.telvazo.kubbaa.fragments.LeaguesFragment;
import xyz.telvazo.kubbaa.fragments.OduuFragment;
import xyz.telvazo.kubbaa.fragments.TaphootaFragment;

/** The launcher routes a first run to the install screen, an installed phone home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() {
        // Holds AsyncTasks on a paused executor, sets a device id and turns "autoUpdate" off.
        TestApp.phone();
    }

    @Test
    public void firstRunOpensTheInstallScreen() {
        InstallActivity install = TestApp.openInstall().get();
        assertEquals("KUBBAA", ((TextView) install.findViewById(R.id.welcome_name)).getText().toString());
        assertTrue(TestApp.shown(install.findViewById(R.id.openAgree)));
    }

    @Test
    public void installedPhoneOpensHomeWithItsFourScreens() {
        // commit() writes synchronously, so the flag is there before HomeActivity is built.
        TestApp.prefs().edit().putString("installed", "1").commit();
        HomeActivity home = TestApp.home();

        PagerAdapter pages = ((ViewPager) home.findViewById(R.id.homePager)).getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals("Oduu", pages.getPageTitle(0));
        // screen() turns the pager and idles the main looper, so each fragment builds its view.
        assertNotNull(TestApp.screen(home, OduuFragment.class).getView());
        assertNotNull(TestApp.screen(home, TaphootaFragment.class).getView());
        assertNotNull(TestApp.screen(home, GabateeFragment.class).getView());
        assertNotNull(TestApp.screen(home, LeaguesFragment.class).getView());
    }
}
