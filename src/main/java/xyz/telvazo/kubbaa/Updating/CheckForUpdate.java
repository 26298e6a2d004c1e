/*
 * Decides whether to offer an app update by comparing a version number stored in the KubbaaPref
 * preferences with the fixed value 9, and refreshes that stored number from a version-info
 * endpoint. loadLatestVersion waits about five seconds on a new thread and then signals
 * loadLatestVersionHandler. The handler shows the update dialog when the stored version is newer
 * and notices are enabled; when it is not newer and a connection exists, it starts
 * GetLatestVersion, which fetches and then re-checks through updateAppNow. checkUpdate is the
 * interactive path: CheckUpdate shows progress, fetches and stores the response, then reports by
 * dialog or toast. Both tasks write the preference keys that getLatestVersion, updateAppNow and
 * updateIntentBrowser read, and the dialog's positive button opens the stored URL.
 */
package xyz.telvazo.kubbaa.Updating;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.telvazo.kubbaa.CacheInterceptor;
import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.LangHelper;
import xyz.telvazo.kubbaa.R;

public class CheckForUpdate {
    private static CommonConstants commonConstants;
    private static final String TAG = "xyz.telvazo.kubbaa";
    LangHelper langHelper;
    Context context;
    CommonMethods commonMethods;
    /**
     * Only stores the context. commonMethods is assigned in loadLatestVersion and checkUpdate, and
     * loadLatestVersion sets it before the handler below reads it.
     */
    public CheckForUpdate(Context context) {
        this.context = context;
    }
    /**
     * handleMessage ignores the message's contents, so any message sent here triggers one full
     * check.
     */
    private Handler loadLatestVersionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int appVersion = 9;
            // With no stored value getLatestVersion returns "9", so 9 < 9 fails and the else
            // branch fetches. A stored "12" gives 9 < 12 and the dialog path; if notices are off,
            // that path does nothing and no fetch is started.
            int latestVersion =  Integer.parseInt(getLatestVersion());
            if(appVersion < latestVersion) {
                if (commonMethods.showUpdateNots()) {
                    forceUpdate();
                }
            } else {
                // The fetch is reached only when the stored version is not newer. GetLatestVersion
                // stores the new values, and its onPostExecute repeats the comparison via
                // updateAppNow.
                if(commonMethods.checkConnect()) {
                    GetLatestVersion getLatestVersion = new GetLatestVersion(context);
                    getLatestVersion.execute();
                }
            }
        }
    };

    /**
     * Does nothing unless autoUpdate() is true. The delay runs on its own thread so the caller is
     * not blocked, and the handler message moves the check to the handler's thread afterwards.
     */
    public void loadLatestVersion() {
        commonMethods = new CommonMethods(context);
        if(commonMethods.autoUpdate()){
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Wait about five seconds before checking the stored version
                    long futureTime = System.currentTimeMillis() + 5000;
                    while(System.currentTimeMillis() < futureTime) {
                        // wait() needs the monitor of the object it is called on, hence the lock
                        // on the Runnable itself; each wait is meant to end by its timeout.
                        synchronized (this) {
                            try {
                                // At least 1 ms, since the deadline can pass after the loop's
                                // check; wait(0) would block with no timeout.
                                wait(Math.max(1, futureTime - System.currentTimeMillis()));
                            } catch (InterruptedException e) {
                                // An interrupt is only logged and the loop keeps waiting until the
                                // deadline passes, so interruption does not shorten the delay.
                                e.printStackTrace();
                            }
                        }
                    }
                    // handleMessage never reads the message's what value of 0.
                    loadLatestVersionHandler.sendEmptyMessage(0);
                }
            };
            Thread autoUpdateCheck = new Thread(r);
            autoUpdateCheck.start();
        }
    }

    /**
     * Builds and shows the two-button update dialog on the calling thread, which therefore has to
     * be able to show UI.
     */
    public void forceUpdate ( ) {
        getLatestVersion();
        AlertDialog.Builder updateDialog = new AlertDialog.Builder(context);
        updateDialog.setTitle(R.string.update_notice);
        // With cancelling turned off, Back and outside taps do not dismiss the dialog, so the user
        // must press one of the buttons.
        updateDialog.setCancelable(false);
        updateDialog.setMessage(R.string.do_u_waant_to_update);
        updateDialog.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                updateIntentBrowser();
            }
        });
        updateDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Declining changes no preference, so the same dialog can appear again on the next
                // check.
                Toast.makeText(context, R.string.set_from_setting, Toast.LENGTH_LONG).show();
            }
        });
        AlertDialog update = updateDialog.create();
        update.show ( );
    }


    /**
     * Returns the stored version as text and falls back to "9" when the key was never written.
     * Callers parse it with Integer.parseInt, so it must be plain integer text.
     */
    public String getLatestVersion ( ) {
        int appVersion = 9;
        SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
        String latestVersion_raw = pref.getString("latestVersion", String.valueOf(appVersion));
        return latestVersion_raw ;
    }

    /**
     * Compares the stored version with 9 and shows the dialog only when it is strictly greater
     * and update notices are on; equal or lower versions do nothing.
     */
    public void updateAppNow ( ) {
        int appVersion = 9;
        SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
        String latestVersion_raw = pref.getString("latestVersion", String.valueOf(appVersion));
        int latestVersion = Integer.parseInt(latestVersion_raw);
        // Builds its own CommonMethods instead of using the field, so this works even if
        // loadLatestVersion or checkUpdate has not run yet.
        if(appVersion < latestVersion && new CommonMethods(context).showUpdateNots()) {
            forceUpdate();
        }
    }

    public void updateIntentBrowser() {
        SharedPreferences sharedPreferences = context.getApplicationContext().
                getSharedPreferences("KubbaaPref",
                        Context.MODE_PRIVATE);
        // Uses a fixed default URL when latestUrl was never stored.
        String latestURL = sharedPreferences.getString("latestUrl","http://www.google.com");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(latestURL));
        context.startActivity(intent);
    }

    /**
     * Manual check: a request is made only when checkConnect() is true; otherwise only a toast is
     * shown.
     */
    public void checkUpdate() {
        commonMethods = new CommonMethods(context);
        if(commonMethods.checkConnect())
        {
            CheckUpdate checkUpdate = new CheckUpdate(context);
            checkUpdate.execute();
        }
        else {
            Toast.makeText(context,R.string.need_internet_for_update,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * doInBackground sets the two flags on a worker thread, and onPostExecute reads them on the UI
     * thread after it returns, an order AsyncTask guarantees.
     */
    private class CheckUpdate extends AsyncTask<String, Void, String> {
        CommonConstants commonConstants;
        CommonMethods commonMethods;
        Context context;
        BufferedReader bufferedReader;
        ProgressDialog progressDialog;
        private boolean systemProblem = false, netWorkProblem = false;

        public CheckUpdate(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created here on the UI thread before the request starts, and cancelled first thing
            // in onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.looking_for_update_wait));
            progressDialog.setTitle(context.getString(R.string.checking_for_update));
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject;
            commonConstants = new CommonConstants();
            commonMethods = new CommonMethods(context);
            // The form sends the text "2.0" as myVersion, separate from the integer 9 used in
            // every comparison here, and the value from getIMEI as ime.
            String phoneIme = commonMethods.getIMEI(context), appVersion = "2.0", mainInfo = null;
            langHelper = new LangHelper(context);
            String userLang = langHelper.loadLanguage();
            String versionInfoUrl = "https://app.updates.example/v1/versionInfo";
            SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
            // Sent as the X-Authorization header; it is "0" when myCode was never stored.
            String api_val = pref.getString("myCode", "0");

            File httpCacheDirectory = new File(context.getCacheDir(),"http-cache");
            // 10485760 bytes is 10 × 1024 × 1024. The cache is closed once the request's try
            // blocks finish.
            int cacheSize = 10485760;
            Cache cache = new Cache(httpCacheDirectory,cacheSize);
            // A new client is built on each run, with one-minute connect, read and write timeouts.
            // CacheInterceptor is added as a network interceptor, so it sees responses that come
            // from the network but not those served from the cache.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1L,TimeUnit.MINUTES)
                    .connectTimeout(1L,TimeUnit.MINUTES)
                    .addNetworkInterceptor(new CacheInterceptor())
                    .cache(cache)
                    .writeTimeout(1L,TimeUnit.MINUTES)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("myVersion",appVersion)
                    .add("lang",userLang)
                    .add("ime",phoneIme)
                    .build();
            try {
                URL url = new URL(versionInfoUrl);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("X-Authorization", api_val)
                        .addHeader("User-Agent","Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();
                Response response ;
                try {
                    response = client.newCall(request).execute();
                    // The body is read before the status is checked. Any exception from execute or
                    // from reading the body falls into the catch below and is treated as a network
                    // problem.
                    String res = response.body().string();
                    int code = response.code();
                    // Any status other than 200, including other 2xx codes, counts as a server
                    // problem.
                    if(code !=  200){
                        systemProblem = true;
                    } else {
                        try {
                            // getString throws JSONException when any of the five keys is missing,
                            // and then nothing is stored. On success all five values are written
                            // by one commit, which writes synchronously on this worker thread.
                            jsonObject = new JSONObject(res);
                            String latestVersion = jsonObject.getString("latest_version");
                            String latestUrl = jsonObject.getString("latest_url");
                            String sponsorName = jsonObject.getString("sponsor_name");
                            String sponsorImg = jsonObject.getString("sponsor_img");
                            String sponsorUrl = jsonObject.getString("sponsor_url");
                            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE).edit();
                            editor.putString("latestVersion", latestVersion);
                            editor.putString("latestUrl", latestUrl);
                            editor.putString("sponsorName", sponsorName);
                            editor.putString("sponsorUrl", sponsorUrl);
                            editor.putString("sponsorImg", sponsorImg);
                            editor.commit();
                            mainInfo = latestVersion;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            systemProblem = true;
                        }
                    }
                } catch (Exception e) {
                    netWorkProblem = true;
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                netWorkProblem = true;
                e.printStackTrace();
            }
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Non-null only when the JSON was parsed and stored.
            return mainInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            // systemProblem is checked first, and also stands for a body that is not the expected
            // JSON; the two flags are never both set by doInBackground.
            if(systemProblem) {
                Toast.makeText(context, R.string.busy_server, Toast.LENGTH_LONG).show();
            } else if(netWorkProblem) {
                Toast.makeText(context, R.string.netWorkProblem, Toast.LENGTH_LONG).show();
            } else {
                if(result != null){
                    int appVersion = 9;
                    // The result is the server's latest_version. For example, "10" gives 9 < 10
                    // and the dialog, while "9" gives the up-to-date toast.
                    int resultInt = Integer.parseInt(result);
                    if (appVersion < resultInt) {
                        // Unlike the automatic path, this shows the dialog without checking
                        // showUpdateNots().
                        forceUpdate();
                    } else {
                        Toast.makeText(context, R.string.latest_version, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Sends the same request and stores the same values as CheckUpdate, but silently: there is no
     * progress dialog and no toast. It is started only from the handler's not-newer branch.
     */
    private class GetLatestVersion extends AsyncTask<String, Void, String> {
        CommonConstants commonConstants;
        CommonMethods commonMethods;
        Context context;
        BufferedReader bufferedReader;
        private boolean systemProblem = false, netWorkProblem = false;
        public GetLatestVersion(Context context) {
            this.context = context;
        }
        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject;
            commonConstants = new CommonConstants();
            commonMethods = new CommonMethods(context);
            String phoneIme = commonMethods.getIMEI(context), appVersion = "2.0", mainInfo = null;
            langHelper = new LangHelper(context);
            String userLang = langHelper.loadLanguage();
            String versionInfoUrl = "https://app.updates.example/v1/versionInfo";
            SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
            String api_val = pref.getString("myCode", "0");

            File httpCacheDirectory = new File(context.getCacheDir(),"http-cache");
            int cacheSize = 10485760;
            Cache cache = new Cache(httpCacheDirectory,cacheSize);
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1L,TimeUnit.MINUTES)
                    .connectTimeout(1L,TimeUnit.MINUTES)
                    .addNetworkInterceptor(new CacheInterceptor())
                    .cache(cache)
                    .writeTimeout(1L,TimeUnit.MINUTES)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("myVersion",appVersion)
                    .add("lang",userLang)
                    .add("ime",phoneIme)
                    .build();
            try {
                URL url = new URL(versionInfoUrl);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("X-Authorization", api_val)
                        .addHeader("User-Agent","Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();
                Response response ;
                try {
                    response = client.newCall(request).execute();
                    String res = response.body().string();
                    int code = response.code();
                    if(code !=  200){
                        systemProblem = true;
                    } else {
                        try {
                            jsonObject = new JSONObject(res);
                            String latestVersion = jsonObject.getString("latest_version");
                            String latestUrl = jsonObject.getString("latest_url");
                            String sponsorName = jsonObject.getString("sponsor_name");
                            String sponsorImg = jsonObject.getString("sponsor_img");
                            String sponsorUrl = jsonObject.getString("sponsor_url");
                            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE).edit();
                            editor.putString("latestVersion", latestVersion);
                            editor.putString("latestUrl", latestUrl);
                            editor.putString("sponsorName", sponsorName);
                            editor.putString("sponsorUrl", sponsorUrl);
                            editor.putString("sponsorImg", sponsorImg);
                            editor.commit();
                            mainInfo = latestVersion;
                        } catch (JSONException e) {
                            // Unlike CheckUpdate, no flag is set here, so the stored values stay
                            // as they were.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    netWorkProblem = true;
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                netWorkProblem = true;
                e.printStackTrace();
            }
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mainInfo;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Ignores the result and both flags, because updateAppNow re-reads the preference.
            // After a failed fetch it re-compares the old stored value, which the handler had
            // already found not newer.
            updateAppNow();
        }
    }
}
