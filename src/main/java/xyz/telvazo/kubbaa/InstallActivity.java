/*
 * A first-run setup screen lets the user pick the interface language and accept an agreement, then
 * prepares the app through three background stages. The chosen language is kept under "lan" in the
 * default shared preferences and applied on each creation by changing the resource locale.
 * Accepting runs a chain of tasks, each started from the previous one's onPostExecute on the UI
 * thread. RegisterDevice posts a device identifier and stores the returned code in "KubbaaPref",
 * OduuFirstTime loads news items into DB_manager, and firstTimeLeague schedules an alarm, starts
 * OduuService and runs GetLeagues to store leagues. A failed stage rebinds the finish button to
 * retry it, and the last tap opens HomeActivity.
 */
package xyz.telvazo.kubbaa;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.telvazo.kubbaa.Receiver.AlarmReceiver;
import xyz.telvazo.kubbaa.Services.OduuService;
import xyz.telvazo.kubbaa.database.DB_manager;

/**
 * Holds the views and the retry state for the whole setup flow; the inner tasks are non-static, so
 * they read these view fields and call the error and stage methods directly.
 */
public class InstallActivity extends AppCompatActivity implements View.OnTouchListener {
    Context context;
    TextView langsTxt;
    TextView welcome;
    TextView welcome_name;
    TextView infoShow;
    TextView agreement_word;
    TextView skipInfoGet;
    ScrollView agreement_scroll;
    Button openAgree;
    Button finishAgree;
    ProgressBar progressBarFinish;
    Spinner mySpinner;
    LangHelper langHelper;
    /**
     * Becomes true only when the spinner is touched. The spinner also reports a selection after
     * its adapter and initial position are set in onCreate; without this flag that report would
     * save the language and recreate the activity on every creation, restarting endlessly.
     */
    boolean userSelect = false;
    Notifications notifications;
    /**
     * Index order here must match the switch in onItemSelected and the setSelection call in
     * onCreate: index 0 is code "om" and index 1 is code "am".
     */
    private String[] languages={"Afaan Oromoo","Amharic"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        // The stored language, or "om" on first run, is applied before any label is filled in.
        // Every label below is then set explicitly from getString after setLocale, so those labels
        // follow the stored language even though the layout was inflated first.
        String lan=loadLanguage("om");
        setLocale(lan);

        context=this;
        // Used only at the very end of GetLeagues, to post the install notification after leagues
        // are saved.
        notifications = new Notifications(this);

        welcome= findViewById(R.id.welcome);
        welcome_name= findViewById(R.id.welcome_name);
        infoShow= findViewById(R.id.infoShow);
        langsTxt= findViewById(R.id.langsTxt);
        agreement_word= findViewById(R.id.agreement_word);
        langsTxt.setText(context.getString(R.string.languages)+":");
        welcome.setText(context.getString(R.string.welcome));
        welcome_name.setText(context.getString(R.string.app_name_caps));
        infoShow.setText(context.getString(R.string.xiqqooshee_obsi_xumuramaa_jira));
        agreement_scroll=findViewById(R.id.agreement_scroll);
        openAgree=findViewById(R.id.openAgree);
        finishAgree=findViewById(R.id.finishAgree);
        skipInfoGet=findViewById(R.id.skipInfoGet);
        openAgree.setText(context.getString(R.string.itti_fufi));
        finishAgree.setText(context.getString(R.string.waliigalla));
        // The agreement text is stored with markup, so Html.fromHtml turns it into styled text
        // instead of showing the raw tags.
        agreement_word.setText(Html.fromHtml(context.getString(R.string.agreement_sentence)));
        progressBarFinish=findViewById(R.id.progressBarFinish);
        mySpinner=findViewById(R.id.langSpinner);
        mySpinner.setPrompt("Select Language");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item,languages);
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        mySpinner.setAdapter(adapter);
        // Reverse of the selection mapping: a stored "am" selects index 1; any other code,
        // including "en", selects index 0.
        mySpinner.setSelection(lan.equals("am") ? 1 : 0);
        mySpinner.setOnTouchListener(new View.OnTouchListener() {
            // Getting called when the dropdown is opened
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown; the flag only records that the next selection came from the user.
                userSelect = true;
                return false;
            }
        });
        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (userSelect) {
                    String langSelected;
                    // Turns the list position into a language code; an unexpected position falls
                    // back to "om".
                    switch (position){
                        case 0 : langSelected="om" ;break;
                        case 1 : langSelected="am" ;break;
                        case 2 : langSelected="en" ;break;
                        default: langSelected="om";break;
                    };
                    // The code is written first because the recreated activity reads it back
                    // through loadLanguage in onCreate and applies it with setLocale.
                    saveLanguage(langSelected);
                    restartActivity();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        // Only the first button is wired here; the finish button gets its listener once the
        // agreement is opened.
        openAgreement();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    Locale myLocale;
    /**
     * Changes the locale on this activity's Resources configuration in place, so later getString
     * calls resolve against the given language code. The Locale object is also kept in myLocale.
     */
    public void setLocale(String lang) {

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
    String lan;
    public void restartActivity(){
        // On Honeycomb and later the activity is recreated in place. Older versions finish and
        // restart the same intent, and passing 0 to both overridePendingTransition calls together
        // with FLAG_ACTIVITY_NO_ANIMATION makes the restart show no transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.recreate();
        } else {
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
    /**
     * commit writes synchronously before returning; its boolean result is not checked here.
     */
    public void saveLanguage(String language){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("lan",language);
        editor.commit();
    }
    /**
     * Returns the code saved under "lan", or the given default if nothing has been saved yet.
     */
    public String loadLanguage(String defaultLanguage){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String language=sharedPrefs.getString("lan",defaultLanguage);
        return language;
    }
    /**
     * The first tap hides the language picker and welcome text, shows the agreement and the finish
     * button, and only then arms the finish button through finishAgreeStart.
     */
    private void openAgreement(){
        openAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mySpinner.setVisibility(View.GONE);
                langsTxt.setVisibility(View.GONE);
                agreement_scroll.setVisibility(View.VISIBLE);
                welcome.setVisibility(View.GONE);
                openAgree.setVisibility(View.GONE);
                finishAgree.setVisibility(View.VISIBLE);
                finishAgreeStart();
            }
        });
    }
    /**
     * A new RegisterDevice is built on every call because an AsyncTask instance can execute only
     * once. errorInstall calls this method again, so each retry gets a fresh task.
     */
    public void finishAgreeStart(){
        final RegisterDevice registerDevice=new RegisterDevice(this);
        finishAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarFinish.setVisibility(View.VISIBLE);
                finishAgree.setText(R.string.finishing);
                // Disabling the button while the request runs stops a second tap from executing
                // the same task again, which AsyncTask would reject.
                finishAgree.setClickable(false);
                agreement_scroll.setVisibility(View.GONE);
                infoShow.setVisibility(View.VISIBLE);
                registerDevice.execute();
            }
        });
    }
    /**
     * Handles a stage 1 (registration) failure: it restores the button and progress bar, shows the
     * retry text and rebinds the button to a new registration attempt.
     */
    private void errorInstall(){
        finishAgree.setClickable(true);
        progressBarFinish.setVisibility(View.GONE);
        finishAgree.setText(R.string.try_again);
        infoShow.setText(R.string.problem_occured_try_again);
        finishAgreeStart();
    }
    /**
     * Handles a stage 2 (news) failure. Retry runs OduuFirstTime again, and the skip link goes
     * straight to GetLeagues. The skip path bypasses firstTimeLeague, so the repeating alarm is
     * not scheduled on that path.
     */
    private void errorInstall2(){
        finishAgree.setClickable(true);
        progressBarFinish.setVisibility(View.GONE);
        finishAgree.setText(R.string.try_again);
        infoShow.setText(R.string.problem_occured_try_again);
        // The skip link stays hidden and inactive until a stage 2 or stage 3 failure shows it.
        skipInfoGet.setClickable(true);
        skipInfoGet.setVisibility(View.VISIBLE);
        skipInfoGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                langHelper= new LangHelper(InstallActivity.this);
                String userLang=langHelper.loadLanguage();
                GetLeagues getLeagues=new GetLeagues(InstallActivity.this);
                getLeagues.execute(userLang);
            }
        });
        finishAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipInfoGet.setVisibility(View.GONE);
                progressBarFinish.setVisibility(View.VISIBLE);
                finishAgree.setText(R.string.finishing);
                finishAgree.setClickable(false);
                agreement_scroll.setVisibility(View.GONE);
                infoShow.setVisibility(View.VISIBLE);
                infoShow.setText(R.string.inseting_new_info);
                String last_taatee_f_id= String.valueOf(0);
                langHelper= new LangHelper(InstallActivity.this);
                String userLang=langHelper.loadLanguage();
                OduuFirstTime oduuFirstTime=new OduuFirstTime(InstallActivity.this);
                // The language goes in second position because OduuFirstTime reads only params[1]
                // for it.
                oduuFirstTime.execute(last_taatee_f_id,userLang);
            }
        });
    }
    /**
     * Handles a stage 3 (league) failure. Skip arms the finish button through finishAll, so the
     * user still has to tap it to leave; retry runs a new GetLeagues.
     */
    private void errorInstall3(){
        finishAgree.setClickable(true);
        progressBarFinish.setVisibility(View.GONE);
        finishAgree.setText(R.string.try_again);
        infoShow.setText(R.string.problem_occured_try_again);
        skipInfoGet.setVisibility(View.VISIBLE);
        skipInfoGet.setClickable(true);
        skipInfoGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAll only sets a listener, so leaving the screen happens on the next tap of
                // the finish button, not on this tap.
                finishAll();
            }
        });
        finishAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBarFinish.setVisibility(View.VISIBLE);
                finishAgree.setText(R.string.finishing);
                finishAgree.setClickable(false);
                agreement_scroll.setVisibility(View.GONE);
                skipInfoGet.setVisibility(View.GONE);
                infoShow.setVisibility(View.VISIBLE);
                infoShow.setText(R.string.inseting_new_info);
                langHelper= new LangHelper(InstallActivity.this);
                String userLang=langHelper.loadLanguage();
                GetLeagues getLeagues=new GetLeagues(InstallActivity.this);
                getLeagues.execute(userLang);
            }
        });
    }
//    1st oduu
    private void firstTimeOduuLoad(){
        infoShow.setText(R.string.inseting_new_info);
        String last_taatee_f_id= String.valueOf(0);
        langHelper= new LangHelper(this);
        String userLang=langHelper.loadLanguage();
        OduuFirstTime oduuFirstTime=new OduuFirstTime(this);
        oduuFirstTime.execute(last_taatee_f_id,userLang);
    }
//    2nd league
    private void firstTimeLeague(){
        infoShow.setText(R.string.saves_leagues);
        langHelper= new LangHelper(this);
        String userLang=langHelper.loadLanguage();
        //            Start Reminder
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intentNew = new Intent(this,AlarmReceiver.class);
        // Request code 0 and flags 0 give the same PendingIntent each time for this intent, so
        // running this again replaces the existing repeating alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,  0, intentNew, 0);
        // repeat every 10 minutes
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() , 600000, pendingIntent );
        Intent service = new Intent(context, OduuService.class);
        context.startService(service);
        //            End Reminder

        GetLeagues getLeagues=new GetLeagues(this);
        getLeagues.execute(userLang);
    }
    /**
     * Success path after leagues are stored: it stops the progress bar, shows the finished text,
     * re-enables the button and arms it to leave the setup.
     */
    private void finishAgreeEnd(){
        progressBarFinish.setVisibility(View.GONE);
        infoShow.setText(R.string.finished);
        finishAgree.setClickable(true);
        finishAgree.setText(R.string.finish);
        finishAll();
    }
    /**
     * On the final tap, OduuService is started again, HomeActivity is opened and this activity
     * finishes, so pressing back does not return to setup.
     */
    private void finishAll(){
        finishAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent service = new Intent(context, OduuService.class);
                context.startService(service);
                Intent intent = new Intent(InstallActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    //    REgister Device On our Server
    private  class RegisterDevice extends AsyncTask<String,Void,String> {

        Context context;
        CommonMethods commonMethods;
        /**
         * Set for any exception during the call or the body read, and for a malformed URL;
         * onPostExecute checks it before systemProblem.
         */
        private boolean netWorkProblem = false;
        /**
         * Set when the server answers with any status other than 200; the body is then ignored.
         */
        private boolean systemProblem = false;
        String ROOT_WEB="https://api.kickoff.example/";
        String TAG="xyz.telvazo.kubbaa";
        private RegisterDevice(Context context){
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            commonMethods=new CommonMethods(context);
            assert progressBarFinish !=null;
        }

        @Override
        protected String doInBackground(String[] params) {
            String MAIN_JSON_STRING=null;

            // The identifier comes from CommonMethods.getIMEI and is sent as the form field "ime".
            String phoneIme= commonMethods.getIMEI(context);
            String createUserUrl = ROOT_WEB+"v1/createuser";
            // Each of the connect, write and read phases is allowed up to one minute.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("ime", phoneIme)
                    .build();
            try {
                URL url=new URL(createUserUrl);
                Request request = new Request.Builder().url(url)
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read before the status is checked, so error responses are read
                    // too, but onPostExecute ignores the result whenever systemProblem is set.
                    MAIN_JSON_STRING = response.body().string();

                    int responseCode=response.code();
                    if (responseCode==200) {
                    }
                    else {
                        systemProblem=true;
                    }
                } catch (Exception e) {
                    netWorkProblem=true;
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                netWorkProblem=true;
                e.printStackTrace();
            }
            return MAIN_JSON_STRING;
        }

        @Override
        protected void onPostExecute(String result) {
            if (netWorkProblem) {
                Toast toast = Toast.makeText(context,R.string.netWorkProblem,Toast.LENGTH_LONG);
                toast.show();
                errorInstall();
            }
            else if (systemProblem) {
                Toast toast = Toast.makeText(context,R.string.system_problem,Toast.LENGTH_LONG);
                toast.show();
                errorInstall();
            }
            else {
                try {
                    // The reply is expected to be an object whose "error" field is compared as the
                    // text "false" or "true". On "false", its "message" holds the code that later
                    // requests send as X-Authorization.
                    JSONObject mainObject=new JSONObject(result);
                    String error_type=mainObject.getString("error");
                    String api_code="";
                    if ( error_type.equals("false")){
                        api_code=mainObject.getString("message");
//                    Save api Token
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // "installed" is set to "1" together with the code in one commit, so both
                        // are written or neither.
                        editor.putString("installed","1");
                        editor.putString("myCode",api_code);
                        // Stage 2 starts only if the commit succeeds, so OduuFirstTime can read
                        // "myCode" back from "KubbaaPref".
                        if (editor.commit()){
//                        Stage 2
                            firstTimeOduuLoad();
                        }
                    }
                    else if (error_type.equals("true")){
//                    System Problem
                        errorInstall();
                    }

                } catch (JSONException e) {
                    // Malformed JSON, or a missing "error" or "message" field, is treated like a
                    // server-side failure and leads to a registration retry.
                    e.printStackTrace();
                    errorInstall();
                }
            }
        }
    }

//    1st get oduu data
    public class  OduuFirstTime extends AsyncTask<String,Void,String> {
        Context context;
        private static final String TAG = "com.sporteth.sporteth";
        DB_manager db_manager;
        CommonConstants commonConstants;
        String ROOT_WEB = "https://api.kickoff.example/";
        private boolean netWorkProblem = false;
        private boolean systemProblem = false;

        public OduuFirstTime(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarFinish.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            String MAIN_JSON_STRING=null;
            // Fixed at "0" here rather than taken from params, so this first load always asks from
            // the start.
            String lastOduuFk= "0";
//            params[1] is for language
            String oduuLang=params[1];
            String updateTaateeUrl = ROOT_WEB+"v1/loadOduu";
            //        Api Val
            SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
            // Falls back to "0" if no code was stored, and that value is then sent as the header.
            String api_val=pref.getString("myCode","0");
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("lastOduuFk", lastOduuFk)
                    .add("lang", oduuLang)
                    .build();
            try {
                URL url=new URL(updateTaateeUrl);
                Request request = new Request.Builder().url(url)
                        .addHeader("X-Authorization", api_val)
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    MAIN_JSON_STRING = response.body().string();

                    int responseCode=response.code();
                    if (responseCode==200) {
                    }
                    else {
                        systemProblem=true;
                    }
                    Log.i(TAG,"Step 2: res code: "+responseCode);
                } catch (Exception e) {
                    netWorkProblem=true;
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                netWorkProblem=true;
                e.printStackTrace();
            }
            return MAIN_JSON_STRING;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (netWorkProblem) {
                Toast toast = Toast.makeText(context,R.string.netWorkProblem,Toast.LENGTH_LONG);
                toast.show();
                errorInstall2();
            }
            else if (systemProblem) {
                Toast toast = Toast.makeText(context,R.string.system_error_show,Toast.LENGTH_LONG);
                toast.show();
                errorInstall2();
            }
            else {
                // A null result, an empty result and the literal text "UNKNOWN_ERROR" are each
                // handled as "no new info", leading to errorInstall2 with its retry and skip
                // choices.
                if ((result==null)){
                    Toast toast = Toast.makeText(context,R.string.no_new_info,Toast.LENGTH_LONG);
                    toast.show();
                    errorInstall2();
                }
                else if (result.isEmpty()){
                    Toast toast = Toast.makeText(context,R.string.no_new_info,Toast.LENGTH_LONG);
                    toast.show();
                    errorInstall2();
                }
                else {
                    Log.i(TAG, result);
                    if (result.equals("UNKNOWN_ERROR")){
                        Toast toast = Toast.makeText(context,R.string.no_new_info,Toast.LENGTH_LONG);
                        toast.show();
                        errorInstall2();
                    }
                    else {
                        // The database is opened before parsing and closed after the try and
                        // catch, so it is closed whether the inserts finish or a JSONException
                        // stops them.
                        db_manager = new DB_manager(context);
                        db_manager.open();
                        try {
                            JSONArray mainArray=new JSONArray(result);
                            final List<JSONObject> oduuRawList=new ArrayList<>();
                            for (int i = 0; i < mainArray.length(); i++) {
                                oduuRawList.add(mainArray.getJSONObject(i));
                            }
                            // Items are sorted by ascending numeric news_id before insertion; for
                            // example, ids 7, 3, 5 are inserted as 3, 5, 7. If either item lacks a
                            // numeric news_id, the comparator returns 0 and treats the pair as
                            // equal.
                            Collections.sort(oduuRawList, new Comparator<JSONObject>() {
                                @Override
                                public int compare(JSONObject lhs, JSONObject rhs) {
                                    int returnVal = 0;

                                    try {
                                        if(lhs.getInt("news_id") > rhs.getInt("news_id")) {
                                            returnVal =  1;
                                        } else if(lhs.getInt("news_id") < rhs.getInt("news_id")) {
                                            returnVal =  -1;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return returnVal;
                                }
                            });
                            // The sorted list is wrapped back into a JSONArray so the insert loop
                            // can read typed fields with getString.
                            JSONArray oduuRawSortedList=new JSONArray(oduuRawList);
                            for (int i = 0; i < oduuRawSortedList.length(); i++) {
                                JSONObject oduu = oduuRawSortedList.getJSONObject(i);

                                String news_id=oduu.getString("news_id");
                                String news_head=oduu.getString("news_head");
                                String news_full=oduu.getString("news_full");
                                String news_img=oduu.getString("news_img");
                                String news_date=oduu.getString("news_date");
                                String news_lang=oduu.getString("news_lang");
                                String news_cat=oduu.getString("news_cat");

                                // The argument order is id, head, full, image, date, category,
                                // language, so category comes before language, unlike the order of
                                // the reads above.
                                db_manager.newOduu(news_id,news_head,news_full,news_img,news_date,news_cat,news_lang);

                            }

                            // Reached only if every item parsed; a JSONException partway through
                            // skips stage 3 and shows the retry and skip choices, while items
                            // inserted before the bad one stay in the database.
                            firstTimeLeague();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i(TAG,e.getMessage());
                            errorInstall2();
                        }
                        //Close the database
                        db_manager.close();
                    }
                }
            }
        }
    }
//    END

    //    2nd get league data
    public class  GetLeagues extends AsyncTask<String,Void,String> {
        Context context;
        private static final String TAG = "com.sporteth.sporteth";
        DB_manager db_manager;
        CommonConstants commonConstants;
        String ROOT_WEB = "https://api.kickoff.example/";
        private boolean netWorkProblem = false;
        private boolean systemProblem = false;

        public GetLeagues(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarFinish.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            String MAIN_JSON_STRING=null;
            // The form sends type "first" along with the language taken from params[0].
            String type="first";
//            params[0] is for language
            String lang =params[0];
            String getLeaguesString = ROOT_WEB+"v1/getLeagues";
            //        Api Val
            SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
            String api_val=pref.getString("myCode","0");
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("type", type)
                    .add("lang", lang)
                    .build();
            try {
                URL url=new URL(getLeaguesString);
                Request request = new Request.Builder().url(url)
                        .addHeader("X-Authorization", api_val)
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    MAIN_JSON_STRING = response.body().string();

                    int responseCode=response.code();
                    if (responseCode==200) {
                    }
                    else {
                        systemProblem=true;
                    }
                } catch (Exception e) {
                    netWorkProblem=true;
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                netWorkProblem=true;
                e.printStackTrace();
            }
            return MAIN_JSON_STRING;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if (netWorkProblem) {
                Toast toast = Toast.makeText(context,R.string.netWorkProblem,Toast.LENGTH_LONG);
                toast.show();
                errorInstall3();
            }
            else if (systemProblem) {
                Toast toast = Toast.makeText(context,R.string.system_problem,Toast.LENGTH_LONG);
                toast.show();
                errorInstall3();
            }
            else {

                // There is no null or empty check here. With no flag set, result holds the body
                // text; an empty body makes the JSONArray constructor throw, which leads to
                // errorInstall3.
                Log.i(TAG,result);
                if (result.equals("UNKNOWN_ERROR")){
                    Toast toast = Toast.makeText(context,R.string.no_new_info,Toast.LENGTH_LONG);
                    toast.show();
                    errorInstall3();
                }
                else {
                    db_manager = new DB_manager(context);
                    db_manager.open();
                    try {
                        JSONArray mainArray = new JSONArray(result);
                        final List<JSONObject> leagueList = new ArrayList<>();
                        for (int i = 0; i < mainArray.length(); i++) {
                            leagueList.add(mainArray.getJSONObject(i));
                        }
                        // The leagues keep the order the server sent; nothing is sorted, unlike
                        // the news items.
                        JSONArray leagueListNew = new JSONArray(leagueList);
                        for (int i = 0; i < leagueListNew.length(); i++) {
                            JSONObject league = leagueListNew.getJSONObject(i);

                            String id = league.getString("id");
                            String api = league.getString("api_id");
                            String name = league.getString("name");
                            String country = league.getString("country");
                            String current_matchday = league.getString("current_matchday");
                            String no_teams = league.getString("no_teams");
                            String no_match = league.getString("no_match");

                            // The argument order is id, api_id, name, current matchday, team
                            // count, match count, country, so country comes last, unlike the order
                            // of the reads above.
                            db_manager.newLeague(id, api, name, current_matchday, no_teams, no_match, country);

                        }
//                        Finished All
                        finishAgreeEnd();
                        Toast toast = Toast.makeText(context, R.string.oduu_insert_success, Toast.LENGTH_LONG);
                        toast.show();
                        notifications.installNotification();

                    } catch (JSONException e) {
                        // A parse failure goes to the league retry; leagues stored before the bad
                        // entry stay in the database, and the database is still closed below.
                        errorInstall3();
                        e.printStackTrace();
                    }
                    //Close the database
                    db_manager.close();
                }
            }
        }
    }
//    END

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false, so no touch is consumed at the activity level; the spinner uses its own
        // listener set in onCreate.
        return false;
    }
}
