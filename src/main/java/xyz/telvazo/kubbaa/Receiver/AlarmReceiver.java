/*
 * When the "installed" preference in KubbaaPref equals "1", starts OduuService; otherwise it only
 * shows a long toast.
 */
package xyz.telvazo.kubbaa.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.Services.OduuService;

public class AlarmReceiver extends BroadcastReceiver {

    static private CommonConstants commonConstants;
    static final private String TAG = "xyz.telvazo.kubbaa";

    @Override
    public void onReceive(Context context, Intent arg1) {
        SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
        String hasInstalled = pref.getString("installed", "0");
        // A missing key reads as "0", so the service is not started.
        if(hasInstalled.equals("1")) {
            Intent oduuProcess = new Intent(context, OduuService.class);
            context.startService(oduuProcess);
        }
        else
            Toast.makeText(context, R.string.u_never_used_kubbaa, Toast.LENGTH_LONG).show();
    }
}
