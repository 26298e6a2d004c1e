package xyz.telvazo.kubbaa;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Reads the language chosen in InstallActivity ("lan" in the default preferences) and applies it
 * to the resources, the same way InstallActivity does.
 */
public class LangHelper {
    Context context;

    public LangHelper(Context context) {
        this.context = context;
    }

    public String loadLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("lan", "om");
    }

    public void setLocale(String lang) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
