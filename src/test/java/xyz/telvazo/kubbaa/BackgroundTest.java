/*
 * Robolectric tests of the background path and the update check, run against a ServerTest server.
 * The alarm tests fire the AlarmReceiver broadcast, capture the service Intent it starts, then
 * build and start OduuService by hand. They check the stored news rows and the posted
 * notifications. The update tests drive HomeActivity, either its start-up check or its menu item,
 * and check the saved preferences, the dialog buttons and the toasts. A failing step is forced by
 * restarting the server with an edited answer or by turning the network off.
 */
package xyz.telvazo.kubbaa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import xyz.telvazo.kubbaa.Receiver.AlarmReceiver;
import xyz.telvazo.kubbaa.Services.OduuService;
import xyz.telvazo.kubbaa.database.DB_manager;

/** News fetched in the background on the alarm, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTest {
    /** The alarm's broadcast, as the install schedules it. */
    private Intent alarm() throws Exception {
        // Fires the same broadcast the install schedules (request code 0, AlarmReceiver) and idles
        // the main looper so onReceive runs. It returns the service Intent the receiver started,
        // or null when it started none.
        PendingIntent.getBroadcast(app, 0, new Intent(app, AlarmReceiver.class), 0).send();
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Stores one news row whose id marks the newest item the phone already has. With "120" stored,
     * the first test expects five newer items: six rows in all and a title made from new_news with
     * 5.
     */
    private void store(String newestId) {
        DB_manager db = new DB_manager(app).open();
        db.newOduu(newestId, "Oduu kuufame", "<p>Kuufame</p>", "", "2026-12-05 10:00:00", "Laliga", "om");
        db.close();
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void theAlarmStartsTheServiceWhichStoresNewerNewsAndNotifies() throws Exception {
        // Without this call the alarm starts no service, as beforeTheInstallTheAlarmOnlySaysSo
        // shows.
        TestApp.register();
        store("120");
        Intent service = alarm();
        assertEquals(OduuService.class.getName(), service.getComponent().getClassName());

        // Robolectric only records the started service, so the test creates it from the captured
        // Intent and starts it with flags 0 and start id 1.
        Robolectric.buildService(OduuService.class, service).create().startCommand(0, 1);
        TestApp.settle();
        assertEquals(6, TestApp.rows(true).size());
        assertEquals("Afrikaa: Naayijeeriyaan Gaanaa moʼatte", TestApp.rows(true).get(1).get(2));
        Notification notification = notifications().get(0);
        assertEquals(app.getString(R.string.new_news, 5), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Oduu yeroon isaa hin beekamne", notification.extras.getString(Notification.EXTRA_TEXT));
        // A tap must lead to HomeActivity, matching the Intent that Notifications.show wraps.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void withNotificationsOffOrNothingNewNoNotificationShows() throws Exception {
        TestApp.register();
        store("120");
        // commit writes the setting before the service is built, so the service reads it as false.
        TestApp.settings().edit().putBoolean("showNots", false).commit();
        Robolectric.buildService(OduuService.class, alarm()).create().startCommand(0, 1);
        TestApp.settle();
        assertEquals(6, TestApp.rows(true).size());
        assertTrue(notifications().isEmpty());

        // With notifications on again, none shows and the row count stays six, because the server
        // has nothing newer than what was stored. The second fetch also adds no duplicate rows.
        TestApp.settings().edit().putBoolean("showNots", true).commit();
        Robolectric.buildService(OduuService.class, alarm()).create().startCommand(0, 1);
        TestApp.settle();
        assertEquals(6, TestApp.rows(true).size());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void beforeTheInstallTheAlarmOnlySaysSo() throws Exception {
        // Before registration the receiver starts no service and shows only a toast.
        assertNull(alarm());
        assertEquals(app.getString(R.string.u_never_used_kubbaa), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeLooksForAnUpdateOnStartAndOpensItsLink() throws Exception {
        TestApp.register();
        // autoUpdate is set before HomeActivity is created, since its onCreate starts the check.
        TestApp.settings().edit().putBoolean("autoUpdate", true).commit();
        HomeActivity home = TestApp.home();
        // The check waits five seconds before it asks the server.
        long deadline = System.currentTimeMillis() + 20000;
        // The looper is pushed one second per pass while real time runs too, for at most twenty
        // seconds. The loop ends as soon as a dialog appears.
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
            TestApp.settle();
        }
        // The check saves the server's version, link and sponsor name in the preferences before it
        // shows the dialog.
        assertEquals("10", TestApp.prefs().getString("latestVersion", null));
        assertEquals("http://app.updates.example/kubbaa-10.apk", TestApp.prefs().getString("latestUrl", null));
        assertEquals("Kubbaa", TestApp.prefs().getString("sponsorName", null));

        // The positive button opens the saved link with ACTION_VIEW.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.updates.example/kubbaa-10.apk", browser.getDataString());
    }

    @Test
    public void theMenuChecksForAnUpdate() throws Exception {
        TestApp.register();
        HomeActivity home = TestApp.home();
        Menu menu = new RoboMenu(home);
        // The menu is built by hand on a RoboMenu. Item 0 is the only item onCreateOptionsMenu
        // adds.
        home.onCreateOptionsMenu(menu);
        MenuItem check = menu.getItem(0);
        assertEquals(app.getString(R.string.check_update), check.getTitle().toString());

        home.onOptionsItemSelected(check);
        TestApp.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Declining the update leaves only a toast that points to the settings.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(app.getString(R.string.set_from_setting), ShadowToast.getTextOfLatestToast());

        // The server's latest version is this one.
        TestApp.restartServer(json -> json.replace("\"latest_version\": \"10\"", "\"latest_version\": \"9\""));
        // finally restores the normal server even if the assertion fails, so the network step
        // below sees version 10 again.
        try {
            home.onOptionsItemSelected(check);
            TestApp.settle();
            assertEquals(app.getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());
        } finally {
            TestApp.stopServer();
            TestApp.startServer();
        }

        TestApp.network(false);
        // Clearing the earlier dialog lets assertNull prove that no new dialog opened while
        // offline.
        ShadowAlertDialog.reset();
        home.onOptionsItemSelected(check);
        TestApp.settle();
        assertEquals(app.getString(R.string.need_internet_for_update), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
