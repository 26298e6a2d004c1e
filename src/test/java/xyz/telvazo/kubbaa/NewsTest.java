/*
 * Exercises the news list of the home pager and the news detail screen against the server that
 * ServerTest starts. News reaches the list three ways: the load button on an empty list, a
 * pull-down refresh, and paging when the list is scrolled to its end. The first two run as held
 * AsyncTasks that settle() drains; paging needs only the main looper. TestApp.rows(true) reads the
 * stored news table to check what each step saved.
 */
package xyz.telvazo.kubbaa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import xyz.telvazo.kubbaa.DataInfo.OduuList;
import xyz.telvazo.kubbaa.InDetail.OduuActivity;
import xyz.telvazo.kubbaa.database.DB_manager;
import xyz.telvazo.kubbaa.fragments.OduuFragment;

/** The news list, its first load, refresh and paging, and one news item. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ServerTest {
    private static OduuList item(OduuFragment oduu, int position) {
        return (OduuList) oduu.getListAdapter().getItem(position);
    }

    @Test
    public void emptyListLoadsTheNewsOnTheButtonAndShowsTheNewestTen() throws Exception {
        // Registration without the install screens leaves the news table empty, the case this test
        // needs.
        TestApp.register();
        OduuFragment oduu = TestApp.screen(TestApp.home(), OduuFragment.class);
        View root = oduu.getView();
        assertEquals(app.getString(R.string.no_news), TestApp.text(root, R.id.taateeHaaraaNotTxt));
        assertTrue(TestApp.shown(root.findViewById(R.id.button2LoadNews)));

        root.findViewById(R.id.button2LoadNews).performClick();
        TestApp.settle();
        // All 25 items the server sends are stored, but the list shows only the newest 10.
        assertEquals(25, TestApp.rows(true).size());
        assertEquals(10, oduu.getListAdapter().getCount());
        assertFalse(TestApp.shown(root.findViewById(R.id.progressBar2Taatee)));
        assertFalse(TestApp.shown(root.findViewById(R.id.button2LoadNews)));

        // The newest first: a row without a time, then one whose headline carries backslashes.
        ListView list = oduu.getListView();
        View noTime = oduu.getListAdapter().getView(0, null, list);
        assertEquals("Oduu yeroon isaa hin beekamne", TestApp.text(noTime, R.id.matadureeoduu));
        assertEquals("", TestApp.text(noTime, R.id.yerooOduu));
        View row = oduu.getListAdapter().getView(4, null, list);
        assertEquals("Leenjisaan \"yeroo gaarii\" jedhe", TestApp.text(row, R.id.matadureeoduu));
        assertEquals("Afrikaa", TestApp.text(row, R.id.oduuCate));
        // Matched by pattern because the number it carries may vary.
        assertTrue(TestApp.text(row, R.id.yerooOduu).matches("Guyyaa \\d+ dura"));
        assertNotNull(((ImageView) row.findViewById(R.id.suuraaOduu)).getDrawable());

        // The list, empty when the screen was made, pages on scrolling once filled.
        list.setSelection(oduu.getListAdapter().getCount() - 1);
        // idleFor advances the paused main looper by two seconds so delayed posts run; no settle()
        // is needed, as the next ten rows come from those already stored.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(20, oduu.getListAdapter().getCount());
    }

    @Test
    public void aRefreshThatEndsAfterTheScreenIsLeftStoresTheNewsForTheNextScreen() throws Exception {
        TestApp.register();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The refresh task waits on the held executor while the screen is destroyed, so settle()
        // runs it with no live screen.
        TestApp.screen(controller.get(), OduuFragment.class).onRefresh();
        controller.pause().stop().destroy();
        TestApp.settle();
        assertEquals(25, TestApp.rows(true).size());

        // A new home screen reads what was stored: the newest 10, the untimed item first.
        OduuFragment oduu = TestApp.screen(TestApp.home(), OduuFragment.class);
        assertEquals(10, oduu.getListAdapter().getCount());
        assertEquals("Oduu yeroon isaa hin beekamne", item(oduu, 0).getHeader());
    }

    @Test
    public void pullingDownStoresTheNewerNewsAndReloadsTheList() throws Exception {
        TestApp.register();
        DB_manager db = new DB_manager(app).open();
        // A single stored item, so the list starts with one row.
        db.newOduu("105", "Oduu durii", "<p>Durii</p>", "", "2026-12-02 12:00:00", "Laliga", "om");
        db.close();
        OduuFragment oduu = TestApp.screen(TestApp.home(), OduuFragment.class);
        assertEquals(1, oduu.getListAdapter().getCount());

        oduu.onRefresh();
        TestApp.settle();
        // 21 rows: the inserted one plus 20 stored by this refresh, against 25 when the table
        // starts empty.
        assertEquals(21, TestApp.rows(true).size());
        assertEquals(10, oduu.getListAdapter().getCount());
        assertEquals("Oduu yeroon isaa hin beekamne", item(oduu, 0).getHeader());
        assertEquals(app.getString(R.string.oduu_insert_success), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) oduu.getView().findViewById(R.id.swipeOduu)).isRefreshing());

        // A second refresh finds nothing new and still leaves 21 rows, so nothing is stored twice.
        oduu.onRefresh();
        TestApp.settle();
        assertEquals(app.getString(R.string.no_new_info), ShadowToast.getTextOfLatestToast());
        assertEquals(21, TestApp.rows(true).size());

        // A rejected token gives the busy-server toast; with no network a third message follows.
        TestApp.prefs().edit().putString("myCode", "not-a-token").commit();
        oduu.onRefresh();
        TestApp.settle();
        assertEquals(app.getString(R.string.busy_server), ShadowToast.getTextOfLatestToast());

        TestApp.network(false);
        oduu.onRefresh();
        TestApp.settle();
        assertEquals(app.getString(R.string.interneetiin_nii_barbaachisa), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToTheEndAppendsEachOlderItemOnceWithItsImage() {
        // The full install stores the news, so the list opens with 10 rows and can page.
        TestApp.install();
        OduuFragment oduu = TestApp.screen(TestApp.home(), OduuFragment.class);
        List<List<String>> stored = TestApp.rows(true);
        ListView list = oduu.getListView();
        // Each scroll to the last row adds a page: 10 to 20, then 20 to 25 when only five stored
        // rows remain.
        for (int expected : new int[] {20, 25}) {
            list.setSelection(oduu.getListAdapter().getCount() - 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(expected, oduu.getListAdapter().getCount());
        }
        Set<String> ids = new HashSet<>();
        ListAdapter adapter = oduu.getListAdapter();
        // Item i matches stored row i by column 0 id and column 4 image URL, so paging keeps the
        // stored order; 25 distinct ids show nothing was appended twice.
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(stored.get(i).get(0), item(oduu, i).getOd_id());
            assertEquals(stored.get(i).get(4), item(oduu, i).getImageUrl());
            ids.add(item(oduu, i).getOd_id());
        }
        assertEquals(25, ids.size());
    }

    @Test
    public void tappingAnItemShowsItMarksThatRowReadAndSharesIt() {
        TestApp.install();
        OduuFragment oduu = TestApp.screen(TestApp.home(), OduuFragment.class);
        ListView list = oduu.getListView();
        list.performItemClick(list.getChildAt(4), 4, 4);
        // The intent is read from the application's record of started activities.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OduuActivity.class.getName(), intent.getComponent().getClassName());

        OduuActivity detail = Robolectric.buildActivity(OduuActivity.class, intent).setup().get();
        View root = detail.findViewById(android.R.id.content);
        assertEquals("Leenjisaan \"yeroo gaarii\" jedhe", TestApp.text(root, R.id.matadureeOduu));
        assertTrue(TestApp.text(root, R.id.oduuGuutuu).startsWith("Leenjisaan \"yeroo gaarii\" jedhe"));
        assertTrue(TestApp.text(root, R.id.yerooOduuFull).matches("Guyyaa \\d+ dura"));
        assertEquals("Afrikaa", TestApp.text(root, R.id.oduuCategory));
        assertNotNull(((ImageView) root.findViewById(R.id.oduuImage)).getDrawable());
        // Opening the item marks it read: column 7 is "1" only on the row whose column 1 is "121",
        // the tapped item, and "0" on all others.
        for (List<String> row : TestApp.rows(true)) {
            assertEquals(row.get(1).equals("121") ? "1" : "0", row.get(7));
        }

        // smsBtn opens a chooser wrapping a send intent whose text begins with the headline.
        root.findViewById(R.id.smsBtn).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Leenjisaan \"yeroo gaarii\" jedhe"));

        // emailBtn also opens a chooser; its inner intent carries the headline as subject.
        root.findViewById(R.id.emailBtn).performClick();
        Intent email = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent mail = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Leenjisaan \"yeroo gaarii\" jedhe", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
