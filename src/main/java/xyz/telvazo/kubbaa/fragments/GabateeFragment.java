/*
 * Shows a league standings table: league names from the local database fill a spinner, and
 * choosing one looks up that league's code, posts it with the saved language to a remote table
 * service on a background task, and fills the list from the returned JSON array. Four visibility
 * states are used (no league, loading, error with retry, and success), and each one is set by
 * changing the same group of views. Fields league and api keep the chosen league's name and code
 * between steps, and gabateeClubInfos holds parsed rows that the adapter and the row click handler
 * both read by position.
 */
package xyz.telvazo.kubbaa.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import xyz.telvazo.kubbaa.DataInfo.GabateeClubInfo;
import xyz.telvazo.kubbaa.InDetail.ClubActivity;
import xyz.telvazo.kubbaa.LangHelper;
import xyz.telvazo.kubbaa.MyAdapter.GabateeAdapter;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.database.DB_manager;

public class GabateeFragment extends Fragment {
    private static final String TAG = "xyz.telvazo.kubbaa";
    private static CommonConstants commonConstants;
    private AdView mAdView;

    String current_matchday ;
    /**
     * Display name of the chosen league, passed to the club screen as LEAGUE and stored on every
     * parsed row.
     */
    String league ;
    /**
     * League code read from the database for the chosen league; tryAgainUpdate copies it when an
     * error is shown, so the retry button posts that code.
     */
    String api ;
    String teams ;
    String id ;
    String userLang;

    ImageView matchOnlineStat ;

    CommonMethods commonMethods ;

    DB_manager          db_manager ;
    LangHelper          langHelper ;
    TextView            no_internet            ,
                        clubGoalsAg         ,
                        leagueName ,leagueinfoloading,
                        gabateNoLg               ,
                        gabateTryError
                        ;
    LinearLayout                      relativeLayout1;
    ImageView                         gabateTryErrorPic;
    ListView            gabateeClubInfo ;
    Spinner             leagueSpinner  ;
    Button              retryGabatee                 ;
    ProgressBar         progressBar2Load            ;


    public GabateeFragment() {
        // Required empty public constructor
    }
    /**
     * Parsed table rows. They are cleared and refilled on each successful parse, and the same list
     * object is handed to each new GabateeAdapter, so row index i in the list view is entry i
     * here.
     */
    ArrayList<GabateeClubInfo> gabateeClubInfos     = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_gabatee, container, false);

        leagueinfoloading = rootView.findViewById(R.id.leagueinfoloading);
        no_internet = rootView.findViewById(R.id.no_internet);
        gabateNoLg = rootView.findViewById(R.id.gabateNoLg);
        gabateeClubInfo = rootView.findViewById(R.id.gabateeClubInfo);
        leagueSpinner = rootView.findViewById(R.id.leagueSpinnerGabatee);
        progressBar2Load = rootView.findViewById(R.id.progressBar2Load);
        retryGabatee = rootView.findViewById(R.id.retryGabatee);
        gabateTryError = rootView.findViewById(R.id.gabateTryError);
        gabateTryErrorPic = rootView.findViewById(R.id.gabateTryErrorPic);
        matchOnlineStat = rootView.findViewById(R.id.matchOnlineStat);
        relativeLayout1 = rootView.findViewById(R.id.relativeLayout1);

        langHelper = new LangHelper(getContext());
        userLang = langHelper.loadLanguage();

        // Starts in the no-league state, so only the placeholder shows until a selection triggers
        // a load.
        noLgFile();

        db_manager = new DB_manager(getContext());
        db_manager.open();

        // The connection is closed right after the names are read; each later lookup opens its own
        // DB_manager.
        List<String> lgNames =  db_manager.getAllLeaguesNames();
        db_manager.close();

        // Creating adapter for spinner
        ArrayAdapter<String> leagueAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, lgNames);

        // Drop down layout style - list view with radio button
        leagueAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        leagueSpinner.setAdapter(leagueAdapter);

        // A Spinner reports its initial selection once laid out, so with at least one name the
        // first league loads without a tap; an empty name list leaves the no-league state in
        // place.
        leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String theLeague = parent.getItemAtPosition(position).toString();
                // openClub only installs the row click listener, so each selection replaces the
                // previous listener with an identical one.
                openTheList(theLeague);
                openClub();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

		/*AdMob related codes*/
		mAdView = rootView.findViewById(R.id.adViewGabateeBanner);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		//end AdMob related codes

		mAdView.setAdListener(new AdListener(){
			// Banner visibility follows the ad result: it is shown on load and removed from layout
			// on failure, so a failed ad leaves no empty space.
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				mAdView.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when an ad opens an overlay that
				// covers the screen.
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when when the user is about to return
				// to the app after tapping on an ad.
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
        // Keeps this instance across configuration changes, so league, api and gabateeClubInfos
        // survive while onCreateView rebuilds the views and runs the spinner setup again.
        setRetainInstance(true);
    }

    private void openClub() {
        gabateeClubInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes gabateeClubInfos directly, which holds because the adapter
                // was built on that same list; tapping the third row (i = 2) sends the third
                // parsed team's figures.
                String r_id   = gabateeClubInfos.get(i).getApi_id();
                String api    = gabateeClubInfos.get(i).getClub_code();
                String clubName  = gabateeClubInfos.get(i).getClubName();
                String win   = gabateeClubInfos.get(i).getWin();
                String lose  = gabateeClubInfos.get(i).getLose();
                String draw  = gabateeClubInfos.get(i).getDraw();
                String rank  = gabateeClubInfos.get(i).getRank();
                String goal  = gabateeClubInfos.get(i).getGoal();
                String goalA = gabateeClubInfos.get(i).getGoalA();
                String played  = gabateeClubInfos.get(i).getPlayed();
                String point = gabateeClubInfos.get(i).getPoint();

                // Extras use fixed key names: API carries the row's id field rather than its club
                // code, LEAGUE carries the display name and REFERRER carries the constant TABLE.
                Intent intent = new Intent(getActivity(), ClubActivity.class);
                intent.putExtra("API",r_id);
                intent.putExtra("NAME",clubName);
                intent.putExtra("PLAYED",played);
                intent.putExtra("WIN",win);
                intent.putExtra("DRAW",draw);
                intent.putExtra("LOSE",lose);
                intent.putExtra("GOAL",goal);
                intent.putExtra("GOALA",goalA);
                intent.putExtra("RANK",rank);
                intent.putExtra("POINT",point);
                intent.putExtra("LEAGUE",league);
                intent.putExtra("REFERRER", "TABLE");
                startActivity(intent);
            }
        });

    }

    private void openTheList(String leagueL){
        commonMethods = new CommonMethods(getContext());

        db_manager = new DB_manager(getContext());
        db_manager.open();
        // Stored before the lookup so the click handler and the parsed rows use the name of this
        // selection.
        league = leagueL;

        Cursor lgOneCursor      =  db_manager.fetchLeagueName(leagueL);
        // Column 1 of the cursor's current row is taken as the league code; no move call is made
        // here, so the cursor has to be on a row when fetchLeagueName returns.
        String lg_code          =   lgOneCursor.getString(1);
        api                     = lg_code;

        lgOneCursor.close();
        db_manager.close();

        // Offline, no task runs: the error state shows with its message, the retry button is bound
        // to the code just read, and the status icon keeps whatever it showed before.
        if (commonMethods.checkConnect()) {
            // read the league with the lg_code
            GabateeUpdate gabateeUpdate = new GabateeUpdate(getContext());
            // Parameter order matters: doInBackground reads index 0 as the league code and index 1
            // as the language.
            gabateeUpdate.execute(lg_code,userLang);
        }else {
            errorLays();
            gabateTryError.setText("Interneetii banii, irra deebiin yaali.");
            tryAgainUpdate();
        }
    }

    private void tryAgainUpdate(){
        // Copied into a final local when the listener is set, so a later change to api does not
        // alter what this button sends; each call replaces the button's previous listener.
        final String league = api;
        retryGabatee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry goes through updateTheList, which skips the database lookup and uses the
                // code directly.
                updateTheList(league);
            }
        });
    }


    /**
     * Success state: only the table and its container show, and the status icon switches to online
     * from the offline icon set in onPreExecute.
     */
    private void successLays(){
        progressBar2Load.setVisibility(View.GONE);
        leagueinfoloading.setVisibility(View.GONE);
        gabateeClubInfo.setVisibility(View.VISIBLE);
        retryGabatee.setVisibility(View.GONE);
        gabateTryError.setVisibility(View.GONE);
        gabateTryErrorPic.setVisibility(View.GONE);
        relativeLayout1.setVisibility(View.VISIBLE);
        gabateNoLg.setVisibility(View.GONE);
        matchOnlineStat.setImageResource(android.R.drawable.presence_online);
    }

    /**
     * State before any league is chosen: the no-league text and picture show, while the table,
     * loader and retry controls are hidden.
     */
    private void noLgFile(){
        gabateNoLg.setVisibility(View.VISIBLE);
        progressBar2Load.setVisibility(View.GONE);
        leagueinfoloading.setVisibility(View.GONE);
        gabateeClubInfo.setVisibility(View.GONE);
        retryGabatee.setVisibility(View.GONE);
        gabateTryError.setVisibility(View.GONE);
        gabateTryErrorPic.setVisibility(View.VISIBLE);
        relativeLayout1.setVisibility(View.GONE);
    }

    /**
     * Error state: the message, picture and retry button show. Callers set the message text and
     * bind the retry listener, and the status icon is left unchanged.
     */
    private void errorLays(){
        progressBar2Load.setVisibility(View.GONE);
        leagueinfoloading.setVisibility(View.GONE);
        gabateeClubInfo.setVisibility(View.GONE);
        retryGabatee.setVisibility(View.VISIBLE);
        gabateTryError.setVisibility(View.VISIBLE);
        gabateTryErrorPic.setVisibility(View.VISIBLE);
        relativeLayout1.setVisibility(View.GONE);
        gabateNoLg.setVisibility(View.GONE);
    }

    /**
     * Takes a league code, not a name, and is reached only from the retry button.
     */
    private void updateTheList(String league){

        commonMethods = new CommonMethods(getContext());

        if (commonMethods.checkConnect()) {
            // read the league with the lg_code
            GabateeUpdate gabateeUpdate = new GabateeUpdate(getContext());
            gabateeUpdate.execute(league,userLang);
        }else {
            errorLays();
            gabateTryError.setText("Interneetii banii, irra deebiin yaali.");
            tryAgainUpdate();
        }
    }

    /**
     * A new task is created for each load, since an AsyncTask instance can run only once. Flags
     * set on the worker thread are read in onPostExecute on the main thread, so views change only
     * there and in onPreExecute.
     */
    private class GabateeUpdate extends AsyncTask<String, Void, String> {

        DB_manager          db_manager ;
        Context            context     ;

        /**
         * At most one flag ends up set per run: a non-200 answer sets systemProblem, while an
         * exception during the call or the body read sets netWorkProblem instead.
         */
        private boolean systemProblem = false, netWorkProblem = false ;

        private GabateeUpdate(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading state; the offline icon set here stays until successLays switches it.
            progressBar2Load.setVisibility(View.VISIBLE);
            leagueinfoloading.setVisibility(View.VISIBLE);
            // hide everything else while loading
            gabateeClubInfo.setVisibility(View.GONE);
            retryGabatee.setVisibility(View.GONE);
            gabateTryError.setVisibility(View.GONE);
            gabateTryErrorPic.setVisibility(View.GONE);
            relativeLayout1.setVisibility(View.GONE);
            gabateNoLg.setVisibility(View.GONE);
            matchOnlineStat.setImageResource(android.R.drawable.presence_offline);
        }

        @Override
        protected String doInBackground(String... params) {
            String leagueTableUrl    = "https://api.league-tables.example/v1/leagueTable";
            String lg_no            = params[0];
            String lang             = params[1];
            String mainInfo         = null;
            // The authorization header takes the value saved under myCode in this preference file,
            // or the given default when nothing is saved.
            SharedPreferences pref  = context.getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
            String api_val          = pref.getString("myCode", "0");

            // Responses are cached on disk up to 10 MiB (10 × 1024 × 1024 = 10,485,760 bytes)
            // under the app cache directory, with CacheInterceptor applied on the network side;
            // the cache is closed once the answer is read.
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            File httpCacheDirectory = new File(context.getCacheDir(), "http-cache");
            Cache cache = new Cache(httpCacheDirectory, cacheSize);

            // A fresh client and cache are built on every run; connect, read and write each wait
            // up to one minute before failing.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .addNetworkInterceptor(new CacheInterceptor())
                    .cache(cache)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build() ;

            // Sent as a form-encoded POST carrying the league code and language fields.
            RequestBody formBody = new FormBody.Builder()
                    .add("lg_code", lg_no)
                    .add("lang", lang)
                    .build();

            URL url  ;

            try {
                url = new URL(leagueTableUrl);

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("X-Authorization",api_val)
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build() ;

                try {
                    Response response = client.newCall(request).execute();
                    // The body is read before the status is checked, so mainInfo also holds the
                    // text of a non-200 answer; onPostExecute then takes the systemProblem branch
                    // and ignores it.
                    mainInfo = response.body().string();

                    final int responseCode = response.code();
                    // Example: a 500 reply sets systemProblem, while a 200 reply leaves both flags
                    // false and the body goes on to parsing.
                    if (responseCode == 200) {

                    }else {
                        systemProblem = true;
                    }

                } catch (Exception e) {
                    // Catching Exception also covers runtime failures, so the cache close below is
                    // reached after every outcome of the call.
                    netWorkProblem = true ;
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                netWorkProblem = true ;
                e.printStackTrace();
            }
            try {
                cache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Null when the call failed before a body was read; the flags then send onPostExecute
            // to an error branch before result is used.
            return mainInfo;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // systemProblem is checked first; either flag shows the error state and binds retry to
            // the current api code.
            if (systemProblem){
                gabateTryError.setText(R.string.system_error_show);
                errorLays();
                tryAgainUpdate();
            }else if (netWorkProblem){
                gabateTryError.setText("Rakkoo networkii uumame. Irra deebiin yaali.");
                errorLays();
                tryAgainUpdate();
            }else {
                // UNKNOWN_ERROR is a plain-text reply, not JSON; it only raises a toast and leaves
                // gabateeClubInfos and the adapter unchanged.
                if (result.equals("UNKNOWN_ERROR")){
                    Toast.makeText(context,R.string.no_new_info,Toast.LENGTH_LONG).show();
                }else {
                    try {
                        // start with cleaning the club array then add items
                        JSONArray mainArray = new JSONArray(result);
                        // The objects are copied into a list and wrapped in a new JSONArray; the
                        // second loop reads that array in the original order.
                        List<JSONObject> gabateeTeamPos = new ArrayList<JSONObject>();
                        for (int i =0 ; i < mainArray.length(); i++){
                            gabateeTeamPos.add(mainArray.getJSONObject(i));
                        }

                        JSONArray gabateeTeamsPlay = new JSONArray(gabateeTeamPos);

                        // Cleared before filling, so rows from the previous league do not
                        // accumulate.
                        gabateeClubInfos.clear();
                        for (int i = 0; i < gabateeTeamsPlay.length(); i++){
                            JSONObject team_new   = gabateeTeamsPlay.getJSONObject(i);
                            // Every key is read with getString, so a missing key throws
                            // JSONException and the catch below shows the error state; numeric
                            // values come back in string form.
                            String r_id           = team_new.getString("id");
                            String api            = team_new.getString("clubCode");
                            String name           = team_new.getString("clubName");
                            String leagueCode     = team_new.getString("leagueCode");
                            String position       = team_new.getString("position");
                            String matchday       = team_new.getString("matchday");
                            String playedGame     = team_new.getString("playedGame");
                            String point          = team_new.getString("point");
                            String goal           = team_new.getString("goal");
                            String goalA          = team_new.getString("goalAgainst");
                            String win            = team_new.getString("win");
                            String draw           = team_new.getString("draw");
                            String lose           = team_new.getString("lose");

                            GabateeClubInfo myGabateeClubInfo = new GabateeClubInfo();
                            myGabateeClubInfo.setClubName(name);
                            myGabateeClubInfo.setGoal(goal);
                            myGabateeClubInfo.setGoalA(goalA);
                            myGabateeClubInfo.setPoint(point);
                            myGabateeClubInfo.setRank(position);
                            myGabateeClubInfo.setPlayed(playedGame);
                            myGabateeClubInfo.setLg_code(leagueCode);
                            myGabateeClubInfo.setMatchday(matchday);
                            myGabateeClubInfo.setWin(win);
                            myGabateeClubInfo.setLose(lose);
                            myGabateeClubInfo.setDraw(draw);
                            myGabateeClubInfo.setClub_code(api);
                            myGabateeClubInfo.setApi_id(r_id);
                            // Uses the fragment's current display name set in openTheList, not the
                            // leagueCode field of the reply.
                            myGabateeClubInfo.setLeague(league);

                            gabateeClubInfos.add(myGabateeClubInfo);
                        }
                        // A new adapter is set after each successful parse, built over the same
                        // list instance.
                        GabateeAdapter gabateeAdapter = new GabateeAdapter(getContext(), gabateeClubInfos);
                        gabateeClubInfo.setAdapter(gabateeAdapter);
                    }catch (JSONException e){
                        e.printStackTrace();
                        gabateTryError.setText(R.string.system_error_show);
                        errorLays();
                        tryAgainUpdate();
                        // Returning here skips successLays, so the error state stays visible.
                        return;
                    }
                }

                // Reached after UNKNOWN_ERROR too, so the table already on screen stays.
                successLays();

            }
        }
    }

    private void readTheList(String theRaw){

    }

}
