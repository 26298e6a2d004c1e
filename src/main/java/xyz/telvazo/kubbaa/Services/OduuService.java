/*
 * Fetches new news entries from a web API and stores them in the local database. onStartCommand
 * calls updateOduuMethod, which reads the last known id and the user language and starts
 * OduuUpdate. Its doInBackground posts both to the server off the main thread. Its onPostExecute
 * parses the JSON array, inserts the entries in ascending news_id order, and may show one
 * notification. The service stops itself on every path, both when offline and when the task ends.
 * The inner task reads the service's commonMethods and notifications fields, so they must be set
 * before execute.
 */
package xyz.telvazo.kubbaa.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.LangHelper;
import xyz.telvazo.kubbaa.Notifications;
import xyz.telvazo.kubbaa.database.DB_manager;

public class OduuService extends Service {

    private static final String TAG = "com.sporteth.sporteth";
    CommonMethods commonMethods;
    LangHelper langHelper;
    DB_manager db_manager;
    Notifications notifications;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both fields must be set before the task runs, because onPostExecute reads them.
        commonMethods = new CommonMethods(this);
        notifications = new Notifications(this);
        updateOduuMethod();
        return START_STICKY; // Ask the system to restart the service if it gets killed
    }

    public void updateOduuMethod() {

        // Also built here, so checkConnect works even when this method is reached without going
        // through onStartCommand.
        commonMethods = new CommonMethods(this);

        if(commonMethods.checkConnect()) {
            db_manager = new DB_manager(this);
            db_manager.open();
            String last_taatee_f_id;
            Cursor taateeCursor = db_manager.fetchAllOduu();
            // Column 1 of the first row is sent to the server as the last id, and which row comes
            // first depends on fetchAllOduu's query. An empty table sends "0".
            if (taateeCursor.getCount() != 0) {
                taateeCursor.moveToFirst();
                last_taatee_f_id = taateeCursor.getString(1);
            }
            else {
                last_taatee_f_id = String.valueOf(0);
            }
            taateeCursor.close();

            // Closed before the task starts; onPostExecute opens its own DB_manager.
            db_manager.close(); // Closing database connection

            langHelper = new LangHelper(this);
            String userLang = langHelper.loadLanguage();

            OduuUpdate oduuUpdate = new OduuUpdate(this);
            // Parameter order matters: doInBackground reads the last id from index 0 and the
            // language from index 1.
            oduuUpdate.execute(last_taatee_f_id, userLang);
        }
        else {
            stopSelf();
        }

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * An inner class, so it can reach the service's commonMethods, notifications and stopSelf.
     */
    private class OduuUpdate extends AsyncTask<String, Void, String> {

        String ROOT_WEB = "https://api.newsfeed.example/";
        Context context;
        CommonConstants commonConstants;
        DB_manager db_manager;

        /**
         * Set in doInBackground and read in onPostExecute, where either one being true skips
         * storing.
         */
        private boolean socketTimedOut=false;
        private boolean netWorkProblem=false;

        private OduuUpdate(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String lastOduuFk = params[0];
            String oduuLang = params[1];

            // For last id "42" and language "en", the query becomes
            // v1/loadOduu?lastOduuFk=42&lang=en.
            String updateTaateeUrl = ROOT_WEB +"v1/loadOduu?"+"lastOduuFk="+
                    lastOduuFk +"&lang="+oduuLang;
            BufferedReader bufferedReader = null;
            HttpURLConnection httpURLConnection = null;

            SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
            // The stored "myCode" value goes out as the Authorization header, or "0" if it was
            // never saved.
            String api_val = pref.getString("myCode", "0");

            String mainInfo = null;
            try {
                URL url = new URL(updateTaateeUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);    // Allow Inputs
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                httpURLConnection.setRequestProperty("Authorization", api_val);
                httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0");
                // When either 30-second limit runs out, a SocketTimeoutException is thrown and
                // caught below.
                httpURLConnection.setConnectTimeout(30000);
                httpURLConnection.setReadTimeout(30000);
                httpURLConnection.connect();
                // The status is not checked here; for an error status, getInputStream throws an
                // IOException, which sets netWorkProblem.
                httpURLConnection.getResponseCode();
                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                String line;
                String s = "";
                // Lines are joined without separators, which JSON parsing does not need.
                while ((line = bufferedReader.readLine()) != null)
                    s+=line;
                mainInfo = s;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketTimeoutException e){
                socketTimedOut = true;
            } catch (IOException e) {
                e.printStackTrace();
                netWorkProblem = true;
            } finally {
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if(mainInfo != null) {
                if(mainInfo.equals("UNKNOWN_ERROR")){
                    mainInfo = "UNKNOWN_ERROR";
                }
            }
            // Null after any failure; otherwise the raw response body.
            return mainInfo;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            int countNew = 0;

            if(!socketTimedOut && !netWorkProblem && !jsonString.equals("UNKNOWN_ERROR")) {
                db_manager = new DB_manager(context);

                db_manager.open(); // Opening database connection

                // Declared outside the try so that the headline last read is still there for the
                // notification.
                JSONObject oduu = null;
                String news_head = "";
                try {
                    JSONArray mainArray = new JSONArray(jsonString);

        			/*
        			 *sort oduu in ascending order of id
        			 */
                    List<JSONObject> oduuRawList = new ArrayList<JSONObject>();
                    for(int i = 0; i < mainArray.length(); i++)
                        oduuRawList.add(mainArray.getJSONObject(i));

                    // Orders entries by numeric news_id, so ids 7, 3, 5 become 3, 5, 7. An entry
                    // without a readable news_id compares as equal to the other.
                    Collections.sort(oduuRawList, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject lhs, JSONObject rhs) {
                            try {
                                return lhs.getInt("news_id") > rhs.getInt("news_id") ? 1 : lhs.getInt("news_id") < rhs.getInt("news_id") ? -1 : 0;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    // After a full run, news_head holds the headline of the highest id.
                    JSONArray oduuRawSortedList = new JSONArray(oduuRawList);

                    // countNew counts the entries read in full; an entry that throws ends the loop
                    // there, uncounted.
                    for (int i = 0; i < oduuRawSortedList.length(); i++) {
                        oduu = oduuRawSortedList.getJSONObject(i);
                        String news_id = oduu.getString("news_id");
                        news_head = oduu.getString("news_head");
                        String news_full = oduu.getString("news_full");
                        String news_img = oduu.getString("news_img");
                        String news_date = oduu.getString("news_date");
                        String news_lang = oduu.getString("news_lang");
                        String news_cat = oduu.getString("news_cat");

                        // newOduu takes the category before the language, the reverse of the order
                        // they are read above.
                        db_manager.newOduu(news_id, news_head, news_full, news_img, news_date, news_cat, news_lang);
                        countNew++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached even after a JSONException, because that exception is caught inside.
                db_manager.close(); // Closing database connection

                // A notification appears only when at least one entry was stored and showNots
                // allows it. Both branches pass the count and the last headline read.
                if (countNew > 0) {
                    if (commonMethods.showNots()) {
                        if (countNew == 1) {
                            notifications.displayNotification(countNew, news_head);
                        }
                        else {
                            notifications.displayNotification(countNew, news_head);
                        }
                    }
                }
            }
            // Runs after every result, stored or not, so each start of the service ends once this
            // task finishes.
            stopSelf();
        }
    }
}
