/*
 * Shows a league's fixtures for one matchday and keeps the list in step with two spinners.
 * onCreateView fills the league spinner from the local database. Choosing a league runs
 * openMatchDayList, which fills the matchday spinner and stores the league code in lg_code.
 * Choosing a matchday runs openMatchList, which posts the code, the matchday and the user's
 * language on a TaphootaUpdate task; its JSON answer becomes TaphootaInfo rows in taphootaList.
 * The fields lg_code, theMatchday and taphootaInfos are shared by the spinners, the task, the
 * retry button and the item click handler. The private layout helpers switch the screen between
 * its loading, list, error and no-league states.
 */
package xyz.telvazo.kubbaa.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.telvazo.kubbaa.CacheInterceptor;
import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.DataInfo.TaphootaInfo;
import xyz.telvazo.kubbaa.LangHelper;
import xyz.telvazo.kubbaa.MyAdapter.TaphootaAdapter;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.database.DB_manager;

/**
 * Fragment showing fixtures; setRetainInstance in onCreate keeps this instance, and so its fields,
 * across configuration changes.
 */
public class TaphootaFragment extends Fragment {
    private static CommonConstants commonConstants;
    private static final String TAG = "xyz.telvazo.kubbaa";
    DB_manager db_manager;
    /**
     * Display name of the chosen league, as shown in the league spinner; it is also copied into
     * each parsed row as its league.
     */
    private String theLeague;
    /**
     * Matchday text last chosen in the matchday spinner; onPostExecute compares against it to drop
     * answers for a matchday no longer chosen.
     */
    private String theMatchday;
    /**
     * League code from column 1 of the chosen league's row, used for requests and matchday updates
     * in place of the display name.
     */
    private String lg_code;
    LangHelper langHelper;
    private String userLang;
    Spinner leagueSpinnerFixtures;
    Spinner matchdaySpinner;
    TextView no_internet;
    TextView leagueMatchinfoloading;
    TextView matchNoLg;
    TextView matchTryError;
    ListView taphootaList;
    /**
     * Rows of the current list; the adapter and the item click handler both use this same list, so
     * a click position indexes straight into it.
     */
    ArrayList<TaphootaInfo> taphootaInfos = new ArrayList<>();
    CommonMethods commonMethods;
    ImageView matchOnlineStat;
    Button retryMatch;
    ImageView matchTryErrorPic;
    LinearLayout infosMatchTeamsShow;
    ProgressBar progressBarMatch;
    ProgressBar progressBar2LoadMatch;

    private AdView mAdView;
    ProgressBar progressBarMatchGabatee;
    TextView taphootaInfo;
    public TaphootaFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The saved language is read once per view creation and sent as the lang form field of
        // every request made by this fragment.
        langHelper = new LangHelper(getContext());
        userLang = langHelper.loadLanguage();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_taphoota, container, false);
        matchdaySpinner = rootView.findViewById(R.id.matchdaySpinner);
        leagueSpinnerFixtures = rootView.findViewById(R.id.leagueSpinnerFixtures);
        no_internet = rootView.findViewById(R.id.no_internet);
        leagueMatchinfoloading = rootView.findViewById(R.id.leagueMatchinfoloading);
        matchNoLg = rootView.findViewById(R.id.matchNoLg);
        matchTryError = rootView.findViewById(R.id.matchTryError);
        taphootaList = rootView.findViewById(R.id.taphootaList);
        matchOnlineStat = rootView.findViewById(R.id.matchOnlineStat);
        matchTryErrorPic = rootView.findViewById(R.id.matchTryErrorPic);
        retryMatch = rootView.findViewById(R.id.retryMatch);
        infosMatchTeamsShow = rootView.findViewById(R.id.infosMatchTeamsShow);
        progressBarMatch = rootView.findViewById(R.id.progressBarMatch);
        progressBar2LoadMatch = rootView.findViewById(R.id.progressBar2LoadMatch);
        // The database is opened only around each read or write and closed right after, here and
        // in every other method that uses it.
        db_manager = new DB_manager(getContext());
        db_manager.open();
        List<String> lgNames = db_manager.getAllLeaguesNames();
        db_manager.close();
        // With no league names the no-league layout is shown; the spinner then gets an empty
        // adapter, so no league is selected and no matchday list or request follows.
        if (lgNames.isEmpty()) {
            noLgFile();
        }
        // The click handler is attached before any rows exist; it reads taphootaInfos at click
        // time, so later reloads need no new handler.
        openMatchDetails();
        ArrayAdapter<String> leagueAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,lgNames);
        leagueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leagueSpinnerFixtures.setAdapter(leagueAdapter);

        leagueSpinnerFixtures.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG,"On-Selected" + id);
                // The display name is passed on, because fetchLeagueName and getLeagueMatchdays
                // look the league up by the name the spinner shows.
                theLeague = parent.getItemAtPosition(position).toString();
                // load the matchdays of the chosen league
                openMatchDayList(theLeague);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        //ads
        mAdView = rootView.findViewById(R.id.adViewTaphootaBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner's visibility follows the load result through the listener below: hidden when
        // a request fails, shown when one loads.
        mAdView.loadAd(adRequest);
        // check if ad loaded or not
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps taphootaInfos, lg_code and the chosen values when the
        // activity is recreated, instead of building a new fragment.
        setRetainInstance(true);
    }

    /**
     * Reads the league's matchday list, fills the matchday spinner and selects the league's
     * current matchday. The row's column 1 is kept in lg_code, and every later match request uses
     * it as the league code, not the display name.
     */
    public void openMatchDayList(String theLeague){
        // The spinner is looked up again through getView, which needs the view to exist; this
        // method is only reached from the league spinner's listener, after onCreateView has
        // returned.
        matchdaySpinner = getView().findViewById(R.id.matchdaySpinner);
        db_manager.open();
        List<String> matchDays = db_manager.getLeagueMatchdays(theLeague);
        db_manager.close();
        ArrayAdapter<String> matchAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, matchDays);
        matchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        matchdaySpinner.setAdapter(matchAdapter);

        // getting current match day for current league
        db_manager.open();
        Cursor lgCursor = db_manager.fetchLeagueName(theLeague);
        // Column 4 of the league row holds the stored current matchday, and column 1 holds the
        // code; both are read before the cursor is closed.
        String currentMatchday = lgCursor.getString(4);
        lg_code = lgCursor.getString(1);
        lgCursor.close();
        db_manager.close();
        // The stored current matchday is selected, so the matchday request fired by the listener
        // below uses it rather than the first item.
        matchdaySpinner.setSelection(matchAdapter.getPosition(currentMatchday));
        matchdaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                theMatchday = parent.getItemAtPosition(position).toString();
                // lg_code is passed as the league argument, so the request's lg_code is the code
                // from column 1 of the league row.
                openMatchList(lg_code, theMatchday);
                // The chosen matchday is saved under the league code, after the request has been
                // started.
                updateCurrentMatchDay(lg_code, theMatchday);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Writes the matchday for the given league key, opening and closing the database around a
     * single update.
     */
    public void updateCurrentMatchDay(String theLeague, String matchday){
        db_manager.open();
        db_manager.updateLgMatchday(theLeague, matchday);
        db_manager.close();
    }


    /**
     * A check fails fast when there is no connection, showing the retry layout without starting a
     * request. Each call with a connection starts a new task, so repeated selections or retries
     * can run several requests at once; only the one for the chosen matchday fills the list.
     */
    public void openMatchList(String theLeague, String matchday){
        // A new CommonMethods is built on every call, so the connection check always uses the
        // fragment's current context.
        commonMethods = new CommonMethods(getContext());
        boolean checkConnection = commonMethods.checkConnect();
        if(checkConnection == true){
            TaphootaUpdate taphootaUpdate = new TaphootaUpdate(getContext());
            // The code and matchday travel to the task as params[0] and params[1], in that order.
            taphootaUpdate.execute(theLeague, matchday);
        }else{
            errorLays();
            // The no-connection message is set after errorLays, which already made matchTryError
            // visible.
            matchTryError.setText("Interneetii banii, irra deebiin yaali.");
            // The retry button is wired here as well, so a missing connection can be retried in
            // the same way as a failed request.
            tryAgainUpdate();
        }

    }

    /**
     * Runs one matches request off the main thread and turns its answer into list rows on the main
     * thread. doInBackground only records failures in the two flags; onPostExecute reads them and
     * picks the layout. leagueCode and matchDay are set in doInBackground and read in
     * onPostExecute to tell whether the answer still matches the selection.
     */
    private class TaphootaUpdate extends AsyncTask<String, Void, String>{
        DB_manager db_manager;
        private boolean systemProblem = false;
        private boolean netWorkProblem = false;
        Context context;
        String leagueCode;
        String matchDay;
        public TaphootaUpdate(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both progress bars are shown; onPostExecute hides progressBarMatch and the layout
            // helpers hide progressBar2LoadMatch.
            progressBar2LoadMatch.setVisibility(View.VISIBLE);
            progressBarMatch.setVisibility(View.VISIBLE);
            leagueMatchinfoloading.setVisibility(View.VISIBLE);
            leagueMatchinfoloading.setVisibility(View.GONE);
            retryMatch.setVisibility(View.GONE);
            matchTryError.setVisibility(View.GONE);
            matchTryErrorPic.setVisibility(View.GONE);
            matchNoLg.setVisibility(View.GONE);
            // The offline icon stays until successLays switches it to online; errorLays leaves it
            // offline.
            matchOnlineStat.setImageResource(android.R.drawable.presence_offline);
        }

        @Override
        protected String doInBackground(String... params) {
            leagueCode = params[0];
            matchDay = params[1];
            String leagueMatchesUrl = "https://app.matchfeed.example/v1/leagueMatches";
            String mainInfo = null;
            SharedPreferences pref = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
            // The stored code, or "0" when none is saved, is sent as the X-Authorization header.
            String api_val = pref.getString("myCode", "0");


            // start the caching process
            int cacheSize = 10 * 1024 * 1024;// 10mb
            // Cached answers live in an "http-cache" folder under the app's cache directory, so
            // they are kept between tasks.
            File httpCacheDirectory = new File(context.getCacheDir(), "http-cache");

            // The cache directory and 10 MB limit (10 * 1024 * 1024 = 10,485,760 bytes) are shared
            // across calls: each task builds a new Cache over the same "http-cache" directory and
            // closes it once the answer is read.
            Cache cache = new Cache(httpCacheDirectory, cacheSize);
            // caching interceptor uses NetworkInterceptor

            OkHttpClient okClient = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .addNetworkInterceptor(new CacheInterceptor())
                    .cache(cache)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();



            // Form fields: lg_code carries the league code, match_day the chosen matchday, and
            // lang the language loaded in onCreateView.
            RequestBody formBody = new FormBody.Builder()
                    .add("lg_code", leagueCode)
                    .add("match_day", matchDay)
                    .add("lang",userLang)
                    .build();
            URL url;

            try {
                url = new URL(leagueMatchesUrl);


                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("X-Authorization",api_val)
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();

                try {

                    // execute blocks this background thread until the answer arrives or one of the
                    // one-minute timeouts ends the call.
                    Response response = okClient.newCall(request).execute();
                    // The whole body is read into a string before the status is checked, so a
                    // non-200 answer still returns its body.
                    mainInfo = response.body().string();
                    // check for system error

                    int responseCode = response.code();
                    // Any status other than 200, even another 2xx, counts as a system problem;
                    // onPostExecute tests that flag before the network flag.
                    if(responseCode != 200){
                        systemProblem = true;
                    }

                }catch (Exception e){
                    // Any failure while calling or reading the body lands here, leaving mainInfo
                    // null and marking a network problem.
                    netWorkProblem = true;
                    e.printStackTrace();
                }

            } catch (MalformedURLException e) {
                netWorkProblem = true;
                e.printStackTrace();
            }
            try {
                // The cache is closed whether or not the request worked, so the next task can
                // build its own Cache over the same folder.
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return mainInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An answer for a league or matchday no longer chosen is dropped; the request for the
            // chosen one fills the list.
            if (!leagueCode.equals(lg_code) || !matchDay.equals(theMatchday)) {
                return;
            }

            // The branches are checked in order: system problem, network problem, the
            // UNKNOWN_ERROR body, then parsing; only the first match runs.
            if (systemProblem){
                matchTryError.setText(R.string.system_error_show);
                errorLays();
                tryAgainUpdate();
            }else if(netWorkProblem){
                matchTryError.setText("Rakkoo networkii uumame. Irra deebiin yaali.");
                errorLays();
                tryAgainUpdate();
            }else if (result.equals("UNKNOWN_ERROR")){
                Toast.makeText(context, R.string.no_new_info, Toast.LENGTH_LONG).show();
                matchTryError.setText(R.string.no_new_info);
                errorLays();
                tryAgainUpdate();
            }else {
                JSONArray mainArray;
                try {
                    // A body that is not a JSON array throws JSONException and falls through to
                    // the system error layout.
                    mainArray = new JSONArray(result);

                    List<JSONObject> matchesList = new ArrayList<>();
                    for (int ord = 0; ord < mainArray.length(); ord++) {
                        matchesList.add(mainArray.getJSONObject(ord));
                    }
                    // The new array holds the same objects in the same order as mainArray.
                    JSONArray matchesListNew = new JSONArray(matchesList);
                    // The old rows are cleared only after the array has parsed; if a later
                    // getString fails on a missing key, the rows parsed so far remain and the
                    // error layout is shown.
                    taphootaInfos.clear();
                    for (int g = 0 ; g < matchesListNew.length() ; g++) {
                        JSONObject match_new = matchesListNew.getJSONObject(g);
                        // Each key below must exist in every object, since getString throws on a
                        // missing one and that sends the whole answer to the error branch.
                        String f_id = match_new.getString("id");
                        String match_api = match_new.getString("match_api");
                        String match_matchday = match_new.getString("match_matchday");
                        String homeTeamAPI =  match_new.getString("homeTeamAPI");
                        String awayTeamAPI =  match_new.getString("awayTeamAPI");
                        String homeTeamName = match_new.getString("homeTeamName");
                        String awayTeamName = match_new.getString("awayTeamName");
                        String homeTeamGoal = match_new.getString("homeTeamGoal");
                        String homeTeamHalfGoal = match_new.getString("homeTeamHalfGoal");
                        String awayTeamGoal = match_new.getString("awayTeamGoal");
                        String awayTeamHalfGoal = match_new.getString("awayTeamHalfGoal");
                        String matchTime = match_new.getString("matchTime");
                        String status = match_new.getString("status");
                        // create class object
                        TaphootaInfo taphootaInfo = new TaphootaInfo();
                        taphootaInfo.setF_id(f_id);
                        taphootaInfo.setMatch_api(match_api);
                        taphootaInfo.setMatchday(match_matchday);
                        taphootaInfo.setHomeTeamAPI(homeTeamAPI);
                        taphootaInfo.setAwayTeamAPI(awayTeamAPI);
                        taphootaInfo.setHomeGoal(homeTeamGoal);
                        taphootaInfo.setAwayGoal(awayTeamGoal);
                        taphootaInfo.setHomeHalfGoal(homeTeamHalfGoal);
                        taphootaInfo.setAwayHalfGoal(awayTeamHalfGoal);
                        taphootaInfo.setHomeTeam(homeTeamName);
                        taphootaInfo.setAwayTeam(awayTeamName);
                        taphootaInfo.setMatchTime(matchTime);
                        taphootaInfo.setMatchStat(status);
                        // theLeague here is the fragment's display name at the time the answer
                        // arrives, not the league code that was sent.
                        taphootaInfo.setMatchLeague(theLeague);
                        // add the object into array


                        taphootaInfos.add(taphootaInfo);
                    }
                    // A new adapter is built over the shared list on every successful answer, so
                    // the list shows exactly the rows parsed just now.
                    TaphootaAdapter taphootaAdapter = new TaphootaAdapter(getContext(), taphootaInfos);
                    taphootaList.setAdapter(taphootaAdapter);
                    successLays();
                } catch (JSONException e) {
                    e.printStackTrace();
                    matchTryError.setText(R.string.system_error_show);
                    errorLays();
                    tryAgainUpdate();
                }
            }
            // Only the first progress bar is hidden here; successLays or errorLays hides
            // progressBar2LoadMatch.
            progressBarMatch.setVisibility(View.GONE);
        }
    }

    // interface to showing details of a match
    private void openMatchDetails(){
        taphootaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes taphootaInfos directly, which matches the list rows because
                // the adapter was built over that same list.
                Toast.makeText(getContext(), taphootaInfos.get(i).getMatch_api(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Shows the list and hides every error, loading and no-league view, then marks the status icon
     * online.
     */
    private void successLays(){
        progressBar2LoadMatch.setVisibility(View.GONE);
        leagueMatchinfoloading.setVisibility(View.GONE);
        taphootaList.setVisibility(View.VISIBLE);
        retryMatch.setVisibility(View.GONE);
        matchTryError.setVisibility(View.GONE);
        matchTryErrorPic.setVisibility(View.GONE);
        matchNoLg.setVisibility(View.GONE);
        matchOnlineStat.setImageResource(android.R.drawable.presence_online);
    }
    /**
     * Shows the no-league message with the error picture and hides the list and loading views; the
     * retry button stays hidden, since there is nothing to retry.
     */
    private void noLgFile(){
        matchNoLg.setVisibility(View.VISIBLE);
        progressBar2LoadMatch.setVisibility(View.GONE);
        leagueMatchinfoloading.setVisibility(View.GONE);
        taphootaList.setVisibility(View.GONE);
        retryMatch.setVisibility(View.GONE);
        matchTryError.setVisibility(View.GONE);
        matchTryErrorPic.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the list and loading views and shows the retry button, the error text and picture;
     * callers set the error text before or after calling it.
     */
    private void errorLays(){
        progressBar2LoadMatch.setVisibility(View.GONE);
        leagueMatchinfoloading.setVisibility(View.GONE);
        taphootaList.setVisibility(View.GONE);
        retryMatch.setVisibility(View.VISIBLE);
        matchTryError.setVisibility(View.VISIBLE);
        matchTryErrorPic.setVisibility(View.VISIBLE);
        matchNoLg.setVisibility(View.GONE);
    }
    /**
     * Each error replaces the retry listener. The listener reads lg_code and theMatchday when
     * clicked, so it retries the latest selection rather than the one that failed.
     */
    private void tryAgainUpdate(){
        // Setting a listener replaces the earlier one, so repeated errors leave a single retry
        // action rather than stacking them.
        retryMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry goes back through openMatchList, so the connection check runs again
                // before any new task starts.
                openMatchList(lg_code, theMatchday);
            }
        });
    }

    }
