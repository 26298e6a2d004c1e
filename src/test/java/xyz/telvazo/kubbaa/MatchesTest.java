/*
 * Exercises the matches, table and leagues screens against the server process that ServerTest
 * starts once per class. Each test installs or only registers, turns the pager to one fragment,
 * and calls TestApp.settle() after each action, because the app's AsyncTasks stay queued on a
 * paused executor until drained. Rows are checked through views built by the adapter, and taps are
 * followed by building the next activity from the recorded intent.
 */
package xyz.telvazo.kubbaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import xyz.telvazo.kubbaa.InDetail.ClubActivity;
import xyz.telvazo.kubbaa.InDetail.LeagueActivity;
import xyz.telvazo.kubbaa.database.DB_manager;
import xyz.telvazo.kubbaa.fragments.GabateeFragment;
import xyz.telvazo.kubbaa.fragments.LeaguesFragment;
import xyz.telvazo.kubbaa.fragments.TaphootaFragment;

/** Matches, league tables, one club, the leagues grid and one league. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest extends ServerTest {
    /**
     * The zone in force before the test; tearDown puts it back so later tests in the same JVM are
     * unaffected.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // Pins the default zone so the expected match time does not depend on the machine running
        // the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Addis_Ababa"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Full install, then the matches page; settle() drains the loads that page queued when shown,
     * so spinners and list are filled on return.
     */
    private View matches() {
        TestApp.install();
        View root = TestApp.screen(TestApp.home(), TaphootaFragment.class).getView();
        TestApp.settle();
        return root;
    }

    /**
     * The selection listener runs on the main looper; settle() runs it, the loads it queues and
     * whatever their results post.
     */
    private void choose(View root, int spinner, int position) {
        ((Spinner) root.findViewById(spinner)).setSelection(position);
        TestApp.settle();
    }

    /**
     * A fresh row view from the adapter with nothing to recycle, so a row can be checked without
     * the list being laid out.
     */
    private View row(View root, int list, int position) {
        ListView listView = root.findViewById(list);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * The status text colour and the score background must both be the one colour resource given.
     */
    private void assertMatch(View row, String score, int status, int colour) {
        assertEquals(score, TestApp.text(row, R.id.scoreResult));
        assertEquals(app.getString(status), TestApp.text(row, R.id.gameStat));
        assertEquals(app.getResources().getColor(colour), ((TextView) row.findViewById(R.id.gameStat)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(colour), ((ColorDrawable) row.findViewById(R.id.scoreResult).getBackground()).getColor());
    }

    @Test
    public void aLeaguesCurrentMatchdayShowsAndAChosenMatchdayIsKept() {
        View root = matches();
        Spinner leagues = root.findViewById(R.id.leagueSpinnerFixtures);
        Spinner days = root.findViewById(R.id.matchdaySpinner);
        assertEquals(4, leagues.getCount());
        assertEquals("Premier League", leagues.getSelectedItem());
        // Six matchdays, with "4" selected before any choice is made.
        assertEquals(6, days.getCount());
        assertEquals("4", days.getSelectedItem());

        ListView list = root.findViewById(R.id.taphootaList);
        assertEquals(2, list.getAdapter().getCount());
        View finished = row(root, R.id.taphootaList, 0);
        assertEquals("Chelsea FC", TestApp.text(finished, R.id.homeClub));
        assertEquals("Arsenal FC", TestApp.text(finished, R.id.awayclub));
        assertEquals("2026-12-18 18:00:00", TestApp.text(finished, R.id.matchTime));
        assertNotNull(((ImageView) finished.findViewById(R.id.homeTeamPic)).getDrawable());
        assertMatch(finished, "1 - 1", R.string.played, R.color.colorPrimaryDark);
        // The first row is finished and the second in play, each with its own status and colour.
        assertMatch(row(root, R.id.taphootaList, 1), "0 - 2", R.string.in_play, R.color.colorInPlay);

        list.performItemClick(finished, 0, 0);
        assertEquals("M400007", ShadowToast.getTextOfLatestToast());

        // Positions count from zero: position 4 is the fifth entry, and the league's stored row
        // then holds "5" in column 4, which is how the choice is kept.
        choose(root, R.id.matchdaySpinner, 4);
        assertMatch(row(root, R.id.taphootaList, 0), "0 - 0", R.string.timed, R.color.colorAccent);
        assertEquals("5", TestApp.rows(false).get(0).get(4));
        // Position 5 stores "6"; its second row is not yet played and shows the scheduled status.
        choose(root, R.id.matchdaySpinner, 5);
        assertMatch(row(root, R.id.taphootaList, 1), "0 - 0", R.string.scheduled, R.color.colorNotPlayed);
        assertEquals("6", TestApp.rows(false).get(0).get(4));
    }

    @Test
    public void failuresShowTheErrorLayoutAndRetryLoadsAgain() {
        View root = matches();
        View retry = root.findViewById(R.id.retryMatch);
        // network(false) saves the active NetworkInfo and clears it; network(true) later restores
        // the saved one.
        TestApp.network(false);
        choose(root, R.id.matchdaySpinner, 2);
        assertTrue(TestApp.shown(retry));
        assertTrue(TestApp.shown(root.findViewById(R.id.matchTryError)));
        assertFalse(TestApp.shown(root.findViewById(R.id.taphootaList)));

        TestApp.network(true);
        // Retry reloads matchday position 2, which now gives a finished 4 - 0 match.
        retry.performClick();
        TestApp.settle();
        assertFalse(TestApp.shown(retry));
        assertTrue(TestApp.shown(root.findViewById(R.id.taphootaList)));
        assertMatch(row(root, R.id.taphootaList, 0), "4 - 0", R.string.played, R.color.colorPrimaryDark);

        // A token the server does not accept makes retry fail differently: the error layout
        // returns with the system-error text.
        TestApp.prefs().edit().putString("myCode", "not-a-token").commit();
        retry.performClick();
        TestApp.settle();
        assertTrue(TestApp.shown(retry));
        assertEquals(app.getString(R.string.system_error_show), TestApp.text(root, R.id.matchTryError));
    }

    @Test
    public void aLeagueWithNoMatchesSaysSo() {
        View root = matches();
        // The last of the four leagues has no matches, so the no-new-info toast shows.
        choose(root, R.id.leagueSpinnerFixtures, 3);
        assertEquals(app.getString(R.string.no_new_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noStoredLeagueShowsTheNoLeagueLayout() throws Exception {
        // register() posts to the server directly and stores only the installed flag and token,
        // skipping the install screens, so no league is stored and the no-league layout replaces
        // the list.
        TestApp.register();
        View root = TestApp.screen(TestApp.home(), TaphootaFragment.class).getView();
        TestApp.settle();
        assertTrue(TestApp.shown(root.findViewById(R.id.matchNoLg)));
        assertFalse(TestApp.shown(root.findViewById(R.id.taphootaList)));
    }

    @Test
    public void theTableShowsTheStandingsAndATapOpensTheClub() {
        TestApp.install();
        GabateeFragment gabatee = TestApp.screen(TestApp.home(), GabateeFragment.class);
        TestApp.settle();
        View root = gabatee.getView();
        ListView table = root.findViewById(R.id.gabateeClubInfo);
        // Four clubs; the first row carries position 1, 4 games, 8 goals, 5 against and 7 points.
        assertEquals(4, table.getAdapter().getCount());
        View first = row(root, R.id.gabateeClubInfo, 0);
        assertEquals("1", TestApp.text(first, R.id.ClubPosition));
        assertEquals("Arsenal FC", TestApp.text(first, R.id.clubName));
        assertEquals("4", TestApp.text(first, R.id.clubGames));
        assertEquals("8", TestApp.text(first, R.id.clubGoals));
        assertEquals("5", TestApp.text(first, R.id.clubGoalsAg));
        assertEquals("7", TestApp.text(first, R.id.clubPoint));
        assertNotNull(((ImageView) first.findViewById(R.id.clubImage)).getDrawable());

        table.performItemClick(first, 0, 0);
        // Robolectric records the started intent without launching it, so the club screen is built
        // here from that intent.
        Intent intent = shadowOf(gabatee.getActivity()).getNextStartedActivity();
        assertEquals(ClubActivity.class.getName(), intent.getComponent().getClassName());
        ClubActivity club = Robolectric.buildActivity(ClubActivity.class, intent).setup().get();
        View clubRoot = club.findViewById(android.R.id.content);
        assertEquals("Arsenal FC", TestApp.text(clubRoot, R.id.myClubName));
        // The club screen repeats the row's rank 1, 7 points and 5 goals against, and adds a count
        // of 2 the row does not show.
        assertEquals("Sadarkaa: 1", TestApp.text(clubRoot, R.id.clubOneRank));
        assertEquals("Qabxii: 7", TestApp.text(clubRoot, R.id.clubOneScore));
        assertEquals("Mo'e: 2", TestApp.text(clubRoot, R.id.clubOneWin));
        assertEquals("Goolii Itti: 5", TestApp.text(clubRoot, R.id.clubOneGoalA));
        assertNotNull(((ImageView) clubRoot.findViewById(R.id.homeClubImage)).getDrawable());
    }

    @Test
    public void aFailedTableShowsTheErrorLayoutAndRetryLoadsIt() {
        TestApp.install();
        View root = TestApp.screen(TestApp.home(), GabateeFragment.class).getView();
        TestApp.settle();
        View retry = root.findViewById(R.id.retryGabatee);
        TestApp.network(false);
        // Choosing the second league with no network shows the retry button in place of the table.
        choose(root, R.id.leagueSpinnerGabatee, 1);
        assertTrue(TestApp.shown(retry));
        assertFalse(TestApp.shown(root.findViewById(R.id.gabateeClubInfo)));

        TestApp.network(true);
        retry.performClick();
        TestApp.settle();
        assertFalse(TestApp.shown(retry));
        // After retry the table holds the second league's clubs: four rows again, headed by
        // another club.
        assertEquals("4", String.valueOf(((ListView) root.findViewById(R.id.gabateeClubInfo)).getAdapter().getCount()));
        assertEquals("Real Madrid CF", TestApp.text(row(root, R.id.gabateeClubInfo, 0), R.id.clubName));
    }

    @Test
    public void theLeaguesGridOpensOneLeague() {
        TestApp.install();
        DB_manager db = new DB_manager(app).open();
        // Column 3 holds the league's code; cursor and database are closed before the screens open
        // their own.
        Cursor code = db.fetchLgCodeId("Primera Division");
        assertEquals("PD", code.getString(3));
        code.close();
        db.close();

        LeaguesFragment leagues = TestApp.screen(TestApp.home(), LeaguesFragment.class);
        AdapterView<?> grid = leagues.getView().findViewById(R.id.leaguesListShow);
        assertEquals(4, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Primera Division", TestApp.text(second, R.id.lgNameList));
        assertEquals("Spain", TestApp.text(second, R.id.lgCountryList));

        // The league screen, built from the recorded intent, shows the team, game and
        // current-matchday counts: 4, 12 and 4.
        grid.performItemClick(second, 1, 1);
        Intent intent = shadowOf(leagues.getActivity()).getNextStartedActivity();
        LeagueActivity league = Robolectric.buildActivity(LeagueActivity.class, intent).setup().get();
        View root = league.findViewById(android.R.id.content);
        assertEquals("Primera Division", TestApp.text(root, R.id.leagueName));
        assertEquals("Gareewwan: 4", TestApp.text(root, R.id.leagueTeams));
        assertEquals("Taphoota: 12", TestApp.text(root, R.id.leagueGames));
        assertEquals("Torban ammaa: 4", TestApp.text(root, R.id.leagueMatchday));
    }
}
