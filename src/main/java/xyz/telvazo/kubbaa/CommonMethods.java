package xyz.telvazo.kubbaa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

/**
 * Helpers shared by the screens, the service and the update check.
 */
public class CommonMethods {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    Context context;

    public CommonMethods(Context context) {
        this.context = context;
    }

    /** The phone's device id, which identifies it to the server; empty when the phone gives none. */
    public String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    public boolean checkConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** How long ago the given time was, in the words of the string resources. */
    public String getTimeAgo(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return context.getString(R.string.just_now);
        } else if (diff < HOUR) {
            return context.getString(R.string.minutes_ago, diff / MINUTE);
        } else if (diff < DAY) {
            return context.getString(R.string.hours_ago, diff / HOUR);
        }
        return context.getString(R.string.days_ago, diff / DAY);
    }

    /** The display name of a news category tag; an unknown tag is shown as it is. */
    public String defLangCat(String category) {
        int name;
        switch (category) {
            case "Premier League": name = R.string.cat_premier_league; break;
            case "Champions League": name = R.string.cat_champions_league; break;
            case "Bundesliga": name = R.string.cat_bundesliga; break;
            case "Seria A": name = R.string.cat_seria_a; break;
            case "Laliga": name = R.string.cat_laliga; break;
            case "Jijjiirraa": name = R.string.cat_transfer; break;
            default: return category;
        }
        return context.getString(name);
    }

    public boolean showNots() {
        return setting("showNots");
    }

    public boolean showUpdateNots() {
        return setting("showUpdateNots");
    }

    public boolean autoUpdate() {
        return setting("autoUpdate");
    }

    public boolean loadImage() {
        return setting("loadImage");
    }

    private boolean setting(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }
}
