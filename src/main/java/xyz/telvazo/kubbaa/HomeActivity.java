/*
 * Launcher screen. onCreate first reads the "installed" flag from the private "KubbaaPref"
 * preferences, and any value but "1" sends the user to InstallActivity and ends this screen before
 * any layout is built. On an installed phone it builds a four-page pager and starts one
 * CheckForUpdate, whose loadLatestVersion runs at start. The options menu later calls checkUpdate
 * on that same instance. onResume reapplies the saved language each time the screen comes back.
 */
package xyz.telvazo.kubbaa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import xyz.telvazo.kubbaa.Updating.CheckForUpdate;
import xyz.telvazo.kubbaa.fragments.GabateeFragment;
import xyz.telvazo.kubbaa.fragments.LeaguesFragment;
import xyz.telvazo.kubbaa.fragments.OduuFragment;
import xyz.telvazo.kubbaa.fragments.TaphootaFragment;

/**
 * The launcher: sends a phone that has not installed yet to InstallActivity, otherwise shows the
 * news, matches, tables and leagues screens and checks for an update.
 */
public class HomeActivity extends AppCompatActivity {
    private static final int MENU_CHECK_UPDATE = 1;
    CheckForUpdate checkForUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("KubbaaPref", MODE_PRIVATE);
        // The default "0" makes a missing flag count as not installed. Only the exact string "1"
        // lets the home screen load.
        if (!pref.getString("installed", "0").equals("1")) {
            startActivity(new Intent(this, InstallActivity.class));
            finish();
            // Returning here keeps the pager and the update check from running on a screen that is
            // already finishing, and leaves checkForUpdate null.
            return;
        }
        setContentView(R.layout.activity_home);
        ViewPager pager = findViewById(R.id.homePager);
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

        // The menu handler uses this field, so it relies on onCreate having reached this line.
        checkForUpdate = new CheckForUpdate(this);
        checkForUpdate.loadLatestVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, a language changed while the screen was away applies
        // to strings looked up after it returns.
        LangHelper langHelper = new LangHelper(this);
        String lan = langHelper.loadLanguage();
        langHelper.setLocale(lan);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MENU_CHECK_UPDATE is the item id matched in onOptionsItemSelected. Any other id falls
        // through to the superclass.
        menu.add(Menu.NONE, MENU_CHECK_UPDATE, Menu.NONE, R.string.check_update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CHECK_UPDATE) {
            checkForUpdate.checkUpdate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {
        /**
         * The title order must match getItem: position 0 is OduuFragment, 1 TaphootaFragment, 2
         * GabateeFragment and 3 LeaguesFragment. getCount is this array's length, so a fifth title
         * with no new case would show another LeaguesFragment through the default branch.
         */
        private final int[] titles = {R.string.tab_oduu, R.string.tab_taphoota, R.string.tab_gabatee, R.string.tab_leagues};

        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: return new OduuFragment();
                case 1: return new TaphootaFragment();
                case 2: return new GabateeFragment();
                default: return new LeaguesFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titles[position]);
        }
    }
}
