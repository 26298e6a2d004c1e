/*
 * Robolectric tests of InstallActivity run from start to finish against a ServerTest server. They
 * cover the full install, where registration, news and leagues are stored, the alarm is set,
 * OduuService starts and a notification is posted, and then the language spinner, which saves
 * "lan" and recreates the screen. Retry and skip paths are forced by stopping and restarting the
 * server between TestApp.run calls, so each network step can fail on its own. TestApp.rows(true)
 * reads the stored news and rows(false) the stored leagues.
 */
package xyz.telvazo.kubbaa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import xyz.telvazo.kubbaa.Services.OduuService;

/** The language choice and the install, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest extends ServerTest {
    @Test
    public void installRegistersStoresNewsAndLeaguesAndOpensHome() {
        // TestApp.install runs the whole install, and every check below is made against its
        // result.
        InstallActivity install = TestApp.install();

        assertEquals("1", TestApp.prefs().getString("installed", null));
        // Only the length is checked, so any registration code longer than ten characters passes.
        assertTrue(TestApp.prefs().getString("myCode", "0").length() > 10);
        List<List<String>> news = TestApp.rows(true);
        assertEquals(25, news.size());
        // Column 1 of a news row holds the item id and column 6 its language. With no language
        // chosen, "om" is used, which is also LangHelper.loadLanguage's default.
        assertEquals("125", news.get(0).get(1));
        assertEquals("om", news.get(0).get(6));
        assertEquals(4, TestApp.rows(false).size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 600000 ms is ten minutes between alarm broadcasts.
        assertEquals(600000, alarm.getIntervalMs());
        assertEquals(OduuService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one notification is expected: the install one.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        assertEquals(app.getString(R.string.finished), ((TextView) install.findViewById(R.id.infoShow)).getText().toString());

        // After a successful install the same button opens HomeActivity and ends the install
        // screen.
        install.findViewById(R.id.finishAgree).performClick();
        Intent home = shadowOf(install).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(install.isFinishing());
    }

    /**
     * Dispatches a touch on the spinner before setSelection, then idles the looper so the
     * selection's handling, including any screen recreation, has run.
     */
    private static void choose(InstallActivity install, int language) {
        Spinner spinner = install.findViewById(R.id.langSpinner);
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(language);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void choosingAmharicRecreatesTheScreenInAmharicAndAsksForAmharicNews() {
        ActivityController<InstallActivity> controller = TestApp.openInstall();
        InstallActivity first = controller.get();
        // Spinner position 1 stands for "am", as the saved "lan" value shows.
        choose(first, 1);

        assertEquals("am", TestApp.settings().getString("lan", null));
        InstallActivity second = controller.get();
        // Choosing a language recreates the activity, so the controller now holds a new instance.
        assertFalse(first == second);
        assertEquals("am", second.getResources().getConfiguration().locale.getLanguage());

        second.findViewById(R.id.openAgree).performClick();
        second.findViewById(R.id.finishAgree).performClick();
        TestApp.settle();
        List<List<String>> news = TestApp.rows(true);
        // The Amharic install stores twelve news rows, each tagged "am" in column 6.
        assertEquals(12, news.size());
        for (List<String> row : news) {
            assertEquals("am", row.get(6));
        }
    }

    @Test
    public void aNewStartShowsTheSavedLanguageAndCanSwitchBack() {
        TestApp.settings().edit().putString("lan", "am").commit();
        ActivityController<InstallActivity> controller = TestApp.openInstall();
        // A saved "am" preselects position 1 when the screen opens.
        assertEquals(1, ((Spinner) controller.get().findViewById(R.id.langSpinner)).getSelectedItemPosition());

        choose(controller.get(), 0);
        assertEquals("om", TestApp.settings().getString("lan", null));
        assertEquals("om", controller.get().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void failedCallsOfferRetryAndSkipToFinish() throws Exception {
        InstallActivity install = TestApp.openInstall().get();
        Button finish = install.findViewById(R.id.finishAgree);
        TextView skip = install.findViewById(R.id.skipInfoGet);
        install.findViewById(R.id.openAgree).performClick();

        // With the server down, the first call fails: a toast appears, the button turns into a
        // retry, no skip link shows and "installed" stays unset.
        TestApp.stopServer();
        finish.performClick();
        TestApp.settle();
        assertEquals(app.getString(R.string.netWorkProblem), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.try_again), finish.getText().toString());
        assertFalse(TestApp.shown(skip));
        assertNull(TestApp.prefs().getString("installed", null));

        // The retry registers the phone; then the news call fails.
        TestApp.startServer();
        finish.performClick();
        TestApp.run();
        // "installed" is written once registration succeeds, before the news call, so the later
        // failure leaves it set.
        assertEquals("1", TestApp.prefs().getString("installed", null));
        TestApp.stopServer();
        TestApp.run();
        assertTrue(TestApp.shown(skip));
        // The failed news call stores nothing, and the skip link appears.
        assertEquals(0, TestApp.rows(true).size());

        // The retry stores the news; then the leagues call fails.
        TestApp.startServer();
        finish.performClick();
        TestApp.run();
        assertEquals(25, TestApp.rows(true).size());
        TestApp.stopServer();
        TestApp.run();
        assertTrue(TestApp.shown(skip));
        // The news stored by the retry stays in place while the failed leagues call adds no rows.
        assertEquals(0, TestApp.rows(false).size());
        TestApp.startServer();

        // Skipping the failed step and pressing finish still reaches HomeActivity with no leagues
        // stored.
        skip.performClick();
        finish.performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(install).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRegistrationAnswerThatIsNotJsonOffersRetry() throws Exception {
        InstallActivity install = TestApp.openInstall().get();
        Button finish = install.findViewById(R.id.finishAgree);
        install.findViewById(R.id.openAgree).performClick();
        // The registration call gets a non-JSON body. The restart in finally gives the next click
        // a normal answer again.
        TestApp.answer("/v1/createuser", "<html>Service Unavailable</html>");
        try {
            finish.performClick();
            TestApp.settle();
        } finally {
            TestApp.stopServer();
            TestApp.startServer();
        }
        assertEquals(app.getString(R.string.try_again), finish.getText().toString());
        // After the bad answer the progress bar is hidden and the button offers a retry.
        assertFalse(TestApp.shown(install.findViewById(R.id.progressBarFinish)));

        finish.performClick();
        TestApp.settle();
        assertEquals("1", TestApp.prefs().getString("installed", null));
        assertEquals(25, TestApp.rows(true).size());
    }

    @Test
    public void skippingFailedNewsStillStoresTheLeagues() throws Exception {
        InstallActivity install = TestApp.openInstall().get();
        install.findViewById(R.id.openAgree).performClick();
        install.findViewById(R.id.finishAgree).performClick();
        // The first run registers the phone. With the server then stopped, the second run makes
        // the news call fail.
        TestApp.run();
        TestApp.stopServer();
        TestApp.run();
        TestApp.startServer();

        // Skipping the news step moves on to the leagues: zero news rows, four league rows and the
        // finished text.
        install.findViewById(R.id.skipInfoGet).performClick();
        TestApp.settle();
        assertEquals(0, TestApp.rows(true).size());
        assertEquals(4, TestApp.rows(false).size());
        assertEquals(app.getString(R.string.finished), ((TextView) install.findViewById(R.id.infoShow)).getText().toString());
    }
}
