/*
 * Shows a scrolling list of items read from a local database, and fetches new items from a web
 * endpoint that are stored there. When the view is built, loadOduuList fills the shared oduuLists,
 * which backs a single OduuAdapter. Pulling down (onRefresh) or tapping the empty-state button
 * starts an AsyncTask. The task posts the last stored id and the user language, sorts the returned
 * JSON array by news_id, inserts each item, then reloads the list. Scrolling to the very bottom
 * schedules loadMoreNews one second later to append older rows. Tapping a row opens OduuActivity
 * with its id and the row count.
 */
package xyz.telvazo.kubbaa.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.DataInfo.OduuList;
import xyz.telvazo.kubbaa.InDetail.OduuActivity;
import xyz.telvazo.kubbaa.LangHelper;
import xyz.telvazo.kubbaa.MyAdapter.OduuAdapter;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.database.DB_manager;

public class OduuFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Created fresh in onRefresh and used only for its connectivity check.
     */
    CommonMethods commonMethods;
    /**
     * Replaced by a new instance on every database read; each method opens and closes its own, so
     * no connection stays open between calls.
     */
    DB_manager db_manager;
    TextView taateeHaaraaNotTxt;
    ProgressBar progressBar2Taatee;
    Button button2LoadNews;
    /**
     * Built once per view over oduuLists, so it sees every change to that list after
     * setListAdapter or notifyDataSetChanged.
     */
    OduuAdapter oduuAdapter;
    Context contex;
    LangHelper langHelper;
    private View mFooterView;

    /**
     * Backs the adapter and is the only list the loaders write to. It is changed only on the main
     * thread: from lifecycle calls, from AsyncTask onPostExecute and from a runnable posted to
     * mHandler. It survives configuration changes because the fragment instance is retained.
     */
    ArrayList<OduuList> oduuLists = new ArrayList<>();

    /**
     * Refreshed from the database on every row click, just before it is sent to the detail screen.
     */
    int totalRows;
    /**
     * Kept equal to oduuLists.size() after each load; onViewCreated uses it to decide whether to
     * attach the scroll listener at once.
     */
    int oduuListSize;
    private static CommonConstants commonConstants;
    private static final String TAG = "xyz.telvazo.kubbaa";
    /**
     * Base address for both AsyncTasks; each appends "v1/loadOduu" to it.
     */
    private static final String ROOT_WEB = "https://app.newsapi.example/";
    private AdView mAdView;

    // Sets the current list page, could be from savedInstanceState
    private int currentPage = 0;

    /**
     * Created on the main thread in onCreateView, so the load-more runnable posted to it runs on
     * the UI thread and can touch the list and adapter.
     */
    private Handler mHandler;

    private int preLast;

    // Sets the starting page index
    private int startingPageIndex = 0;

/**
 * The onCreateView method is called when Fragment should create it's view object hierarchy, either dynamically or via XML layout inflation.
 */
    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_oduu, container, false);
        taateeHaaraaNotTxt = rootView.findViewById(R.id.taateeHaaraaNotTxt);
        progressBar2Taatee = rootView.findViewById(R.id.progressBar2Taatee);
        button2LoadNews = rootView.findViewById(R.id.button2LoadNews);
        SwipeRefreshLayout swipeView = rootView.findViewById(R.id.swipeOduu);
        button2LoadNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends "0" as the last known id, the same value onRefresh sends when the table is
                // empty.
                new OduuFirstTime(getContext()).execute("0", new LangHelper(getContext()).loadLanguage());
            }
        });

        // A new adapter is made for each new view but keeps pointing at the same retained
        // oduuLists.
        oduuAdapter = new OduuAdapter(getContext(), oduuLists);

        swipeView.setOnRefreshListener(this);

        // A freshly inflated SwipeRefreshLayout is not refreshing, so the list is reloaded from
        // the database each time the view is created.
        if(!swipeView.isRefreshing()) {
            loadOduuList();

        }

        mAdView = rootView.findViewById(R.id.adViewOduuBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner stays in whatever state the layout gives it until the listener below makes it
        // visible or removes it.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

                // Shown only once an ad has actually arrived.
                mAdView.setVisibility(View.VISIBLE);
                Log.i(TAG, "Home banner oduu is loaded.");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // GONE rather than INVISIBLE, so a failed ad leaves no empty gap in the layout.
                mAdView.setVisibility(View.GONE);
            }
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        // Must exist before any scroll event, because loadNextDataFromApi posts to it.
        mHandler = new Handler();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oduuListSize = oduuLists.size();

        // The scroll listener is attached here when rows were already loaded; after an empty first
        // load, loadOduuList attaches it once a later load fills the list.
        if (oduuListSize > 0) {
            getListView().setOnScrollListener(this);
        }
           // A null parent is passed because ListView sets the footer's layout parameters itself.
           mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
            // isSelectable is false, so taps on the footer never reach onListItemClick, and every
            // clickable position indexes straight into oduuLists.
            getListView().addFooterView(mFooterView, null, false);
    }

    /**
     * Keeps this fragment instance across configuration changes.
      */
    @Override
    public  void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is kept, oduuLists and the counters still hold their values when a
        // new view is created after rotation.
        this.setRetainInstance(true);
    }

    /**
     * Counting the total rows from the database
     */
    private int countRows(){
        db_manager = new DB_manager(getContext());
        db_manager.open();
        // The count comes back as a long and is narrowed to int for the intent extra.
        int totalRows = (int) db_manager.getOduuCount();
        db_manager.close();
        return  totalRows;
    }
/**
 *
 * Loads the first oduus from the database into the list.
 *
 * */

    private void loadOduuList(){
        // A task that ends after the screen has gone only stores its rows; the next view shows them.
        if (getContext() == null) {
            return;
        }
        Log.i(TAG, "All taatee - Start cursor");
        // Clearing first makes a reload replace the list rather than extend it, which also drops
        // rows that loadMoreNews had appended.
        oduuLists.clear();
        this.db_manager = new DB_manager(getContext());
        db_manager.open();
        Cursor oduuCursor = db_manager.fetchFirstOduu();

        while (oduuCursor.moveToNext()) {
            // Columns are read by position: 0 id, 2 header, 4 image URL, 5 time, 7 read state, 8
            // category. A change to the table layout in DB_manager must be mirrored here and in
            // loadMoreNews.
            String header = oduuCursor.getString(2);
            String imgUrl = oduuCursor.getString(4);
            String time= oduuCursor.getString(5);
            int id = oduuCursor.getInt(0);
            String readStat = oduuCursor.getString(7);
            String category = oduuCursor.getString(8);

            OduuList momList = new OduuList();
            momList.setHeader(header);
            momList.setImageUrl(imgUrl);
            momList.setOduuTime(time);
            momList.setReadStat(readStat);
            momList.setCategory(category);
            // The numeric id is kept as text and parsed back to a long in onListItemClick.
            momList.setOd_id(String.valueOf(id));
            oduuLists.add(momList);
        }

        oduuCursor.close();
        db_manager.close();

        oduuListSize = oduuLists.size();
        if(oduuListSize > 0){

            // Setting the same adapter again is harmless and covers the first load, when no
            // adapter was set yet.
            setListAdapter(oduuAdapter);
            if (getView() != null) {
                // Before onCreateView returns there is no list view, so onViewCreated attaches the
                // listener in that case instead.
                getListView().setOnScrollListener(this);
            }
            taateeHaaraaNotTxt.setText("");
            button2LoadNews.setVisibility(View.GONE);


        }
        else{
            // The empty state offers the button, which is the only way to start a server fetch
            // when there is no row to pull down on.
            taateeHaaraaNotTxt.setText(R.string.no_news);
            button2LoadNews.setVisibility(View.VISIBLE);

        }
        Log.i(TAG, "All taatee - Finish cursor");
    }

/**
 *
 * Passing the information to the detailed activity by listItem listener.
 *
 */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //Get the total rows
        totalRows = countRows();

        //Get the row id that clicked
        long rowClicked = Long.parseLong(oduuLists.get(position).getOd_id());
        // Open the detailed activity and pass the row id and total number of list
        Intent intent = new Intent(getActivity(),OduuActivity.class);
        // These key strings, spelling included, must match what OduuActivity reads.
        intent.putExtra("_id",rowClicked);
        intent.putExtra("TOLTAL_LIST",totalRows);
        startActivity(intent);
    }

    @Override
    public ListView getListView() {
        return super.getListView();
    }

    /*
           * When pulled down, downloads new oduu from the server
           * */
    @Override
    public void onRefresh() {
        commonMethods = new CommonMethods(getContext());
        // With no connection, no task is started and the spinner is stopped in the else branch
        // instead.
        if (commonMethods.checkConnect()) {
            Toast.makeText(getContext(), R.string.harefamaa_jira, Toast.LENGTH_LONG).show();
            String last_taatee_f_id;
            this.db_manager = new DB_manager(getContext());
            db_manager.open();
            Cursor taateeCursor = db_manager.fetchAllOduu();
            if (taateeCursor.getCount() != 0) {
                taateeCursor.moveToFirst();
                // Column 1 of the first row fetchAllOduu returns is sent to the server as the last
                // known id. Which row that is depends on the query's ordering in DB_manager.
                last_taatee_f_id = taateeCursor.getString(1);
            } else {
                // An empty table sends "0", as the first-load button does.
                last_taatee_f_id = String.valueOf(0);
            }
            taateeCursor.close();
            db_manager.close();

            langHelper = new LangHelper(getContext());
            String userLang = langHelper.loadLanguage();
            OduuUpdate oduuUpdate = new OduuUpdate(getContext());
            // Arguments are positional: index 0 is the last id and index 1 the language, as
            // doInBackground reads them.
            oduuUpdate.execute(last_taatee_f_id,userLang);
        }
        else{
            // getView is non-null here because this listener only fires from a gesture on the
            // fragment's own view.
            SwipeRefreshLayout swipeView = getView().findViewById(R.id.swipeOduu);
            if (swipeView.isRefreshing()) {
                swipeView.setRefreshing(false);
            }
            Toast.makeText(getContext(), R.string.interneetiin_nii_barbaachisa, Toast.LENGTH_LONG).show();
        }

    }

    /**
     ** New oduu updates from the network
     **/
    public class OduuUpdate extends AsyncTask<String, Void, String>
         {
             DB_manager db_manager;
             Context context;
             /**
              * Both flags are written on the background thread and read in onPostExecute, which
              * AsyncTask runs after doInBackground returns.
              */
             private boolean systemProblem = false;
             private boolean netWorkProblem = false;

             public OduuUpdate(Context ctx) {context = ctx;}
             @Override
             protected void onPreExecute(){
                 super.onPreExecute();
             }
             @Override
        protected String doInBackground(String... params)
        {
            // Callers must pass exactly two strings; fewer would throw
            // ArrayIndexOutOfBoundsException.
            String lastOduuFk = params[0], oduuLang = params[1];
            String mainInfo = null;

            String updateTaateeUrl = ROOT_WEB + "v1/loadOduu";
             //Getting the user id who used the app already from SharedPreferences container
             SharedPreferences pref = context.getSharedPreferences(
                     "KubbaaPref", Context.MODE_PRIVATE);

             // "0" is sent in the header when no code has been stored yet.
             String api_val = pref.getString("myCode", "0");
            
            //Request api
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();
            // The server receives the last id and language as form fields of a POST body.
            RequestBody formBody = new FormBody.Builder()
                    .add("lastOduuFk", lastOduuFk)
                    .add("lang",oduuLang)
                    .build();

            try {
                // The address is a fixed constant, so the MalformedURLException branch only covers
                // a malformed constant.
                URL url = new URL(updateTaateeUrl);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("X-Authorization",api_val)
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read before the status is checked, so a non-200 reply still
                    // returns its text, but onPostExecute ignores it because systemProblem wins.
                    mainInfo = response.body().string();
                    int responseCode = response.code();
                    if(responseCode != 200){
                        systemProblem = true;
                    }
                } catch (Exception e) {
                    // Any failure here, including a timeout after the one-minute limits, leaves
                    // mainInfo null, so onPostExecute must check the flags before it touches
                    // result.
                    netWorkProblem = true;
                    e.printStackTrace();
                }
            }
            catch (MalformedURLException e) {
                netWorkProblem = true;
                e.printStackTrace();
            }
            return mainInfo;

        }

        @Override
        protected void  onPostExecute(String result){
            super.onPostExecute(result);
            // A bad status is reported ahead of a network failure; only when neither flag is set
            // is result known to be non-null.
            if(systemProblem){Toast.makeText(context, R.string.busy_server, Toast.LENGTH_LONG).show();}
            else if(netWorkProblem){Toast.makeText(context, R.string.netWorkProblem, Toast.LENGTH_LONG).show();}
            else{
                // The literal body "UNKNOWN_ERROR" is treated as "nothing new" and nothing is
                // stored.
                if(result.equals("UNKNOWN_ERROR")){Toast.makeText(context, R.string.no_new_info, Toast.LENGTH_LONG).show();}
                else{
                    this.db_manager = new DB_manager(context);
                    db_manager.open();
                    try {
                        // A body that is not a JSON array throws here and lands in the catch
                        // below, with nothing inserted.
                        JSONArray mainArray = new JSONArray(result);
                        List<JSONObject> oduuRawList = new ArrayList<JSONObject>();

                        for (int i = 0; i < mainArray.length(); i++) {
                            oduuRawList.add(mainArray.getJSONObject(i));
                        }

                        // Sort by news id, oldest first
                        Collections.sort( oduuRawList, new Comparator<JSONObject>()
                        {
                            @Override
                            public int compare(JSONObject lhs, JSONObject rhs) {
                                // Items whose news_id cannot be read compare as equal, so they
                                // keep their place relative to each other and are not dropped.
                                int compValue = 0;
                                try {
                                    // getInt compares numerically, so ids 12, 9, 10 are inserted
                                    // as 9, 10, 12, not in text order.
                                    if (lhs.getInt("news_id") > rhs.getInt("news_id")) {
                                        compValue = 1;
                                    }
                                    else if(lhs.getInt("news_id") < rhs.getInt("news_id")){
                                        compValue = -1;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return compValue;
                            }
                        });

                        // The sorted objects are wrapped back into an array only so the insert
                        // loop can read them by index.
                        JSONArray oduuRawSortedList = new JSONArray(oduuRawList);
                        for (int i = 0; i < oduuRawSortedList.length(); i++) {
                            JSONObject oduu = oduuRawSortedList.getJSONObject(i);
                            String news_id = oduu.getString("news_id");
                            String news_head = oduu.getString("news_head");
                            String news_full = oduu.getString("news_full");
                            String news_img = oduu.getString("news_img");
                            String news_date = oduu.getString("news_date");
                            String news_lang = oduu.getString("news_lang");
                            String news_cat = oduu.getString("news_cat");
                            // DB_manager.newOduu takes the category before the language, the
                            // reverse of the order they are read above.
                            this.db_manager.newOduu(news_id, news_head, news_full, news_img, news_date, news_cat, news_lang);
                        }
                        // Reloads from the database so that the new rows appear through the same
                        // query as a fresh start.
                        loadOduuList();
                        Toast.makeText(context, R.string.oduu_insert_success, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows inserted before the failing item stay stored, so the reload may
                        // still show some new items.
                        loadOduuList();
                        Toast.makeText(context, R.string.system_error_show, Toast.LENGTH_LONG).show();
                    }
                    // Closed after the reload because loadOduuList opens and closes its own
                    // DB_manager.
                    db_manager.close();
                }

            }
            // Runs on every outcome so the refresh spinner always stops, when the fragment view
            // still exists; a view made later starts without the spinner.
            if (getView() != null) {
                SwipeRefreshLayout swipeView = getView().findViewById(R.id.swipeOduu);
                if (swipeView.isRefreshing()) {
                    swipeView.setRefreshing(false);
                }
            }
        }
             }

/*
           * When Loaded for first time
        * */
    public class OduuFirstTime extends AsyncTask<String, Void, String>
    {
        DB_manager db_manager;
        CommonConstants commonConstants;
        /**
         * This field and TAG below hide the outer class's fields of the same names inside this
         * task.
         */
        String ROOT_WEB = "https://app.newsapi.example/";
        Context context;
        private static final String TAG = "com.sporteth.sporteth";
        private boolean systemProblem = false;
        private boolean netWorkProblem = false;

        public OduuFirstTime(Context context) {this.context = context;}

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // The progress bar is hidden again in onPostExecute, whatever the outcome.
            progressBar2Taatee.setVisibility(View.VISIBLE);
            // While the fetch runs, the empty-state message is kept and the button's label is
            // changed.
            taateeHaaraaNotTxt.setText(R.string.no_news);
            button2LoadNews.setText("Barbaadamaa Jiara...");
            // The button stays clickable during the fetch, so another tap starts a second task.
            button2LoadNews.setClickable(true);
        }

        @Override
        protected String doInBackground(String... params)
        {
            String  lastOduuFk = params[0], oduuLang = params[1];
            String mainInfo = null;

            String updateTaateeUrl = ROOT_WEB + "v1/loadOduu";

            //Getting the user id who used the app already from SharedPreferences container
            SharedPreferences pref = context.getSharedPreferences(
                    "KubbaaPref", Context.MODE_PRIVATE);

            String api_val = pref.getString("myCode", "0");

            //Request api
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("lastOduuFk", lastOduuFk)
                    .add("lang",oduuLang)
                    .build();

            try {
                URL url = new URL(updateTaateeUrl);
                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("X-Authorization",api_val)
                        .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rv:19.0)  Gecko/20100101 Firefox/45.0")
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    mainInfo = response.body().string();
                    int responseCode = response.code();
                    if(responseCode != 200){
                        systemProblem = true;
                    }
                } catch (Exception e) {
                    netWorkProblem = true;
                    e.printStackTrace();
                }
            }
            catch (MalformedURLException e) {
                netWorkProblem = true;
                e.printStackTrace();
            }
            return mainInfo;

        }

        @Override
        protected void  onPostExecute(String result){
            super.onPostExecute(result);
            // Failures are reported in the same order as in OduuUpdate. The extra null check means
            // a null result only skips storing.
            if(systemProblem){Toast.makeText(context, R.string.busy_server, Toast.LENGTH_LONG).show();}
            else if(netWorkProblem){Toast.makeText(context, R.string.netWorkProblem, Toast.LENGTH_LONG).show();}
            else if(result != null){
                if(result.equals("UNKNOWN_ERROR")){Toast.makeText(context, R.string.no_new_info, Toast.LENGTH_LONG).show();}
                else{
                    this.db_manager = new DB_manager(context);
                    db_manager.open();
                    try {
                        JSONArray mainArray = new JSONArray(result);
                        List<JSONObject> oduuRawList = new ArrayList<JSONObject>();

                        for (int i = 0; i < mainArray.length(); i++) {
                            oduuRawList.add(mainArray.getJSONObject(i));
                        }

                        // Sort by news id, oldest first
                        Collections.sort( oduuRawList, new Comparator<JSONObject>()
                        {
                            @Override
                            public int compare(JSONObject lhs, JSONObject rhs) {
                                int compValue = 0;
                                try {
                                    if (lhs.getInt("news_id") > rhs.getInt("news_id")) {
                                        compValue = 1;
                                    }
                                    else if(lhs.getInt("news_id") < rhs.getInt("news_id")){
                                        compValue = -1;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return compValue;
                            }
                        });

                        JSONArray oduuRawSortedList = new JSONArray(oduuRawList);
                        for (int i = 0; i < oduuRawSortedList.length(); i++) {
                            JSONObject oduu = oduuRawSortedList.getJSONObject(i);
                            String news_id = oduu.getString("news_id");
                            String news_head = oduu.getString("news_head");
                            String news_full = oduu.getString("news_full");
                            String news_img = oduu.getString("news_img");
                            String news_date = oduu.getString("news_date");
                            String news_lang = oduu.getString("news_lang");
                            String news_cat = oduu.getString("news_cat");
                            this.db_manager.newOduu(news_id, news_head, news_full, news_img, news_date, news_cat, news_lang);
                        }
                        // Shows the stored rows at once.
                        loadOduuList();
                        Toast.makeText(context, R.string.oduu_insert_success, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i(TAG, e.getMessage());
                        loadOduuList();
                        Toast.makeText(context, R.string.system_error_show, Toast.LENGTH_LONG).show();
                    }
                    db_manager.close();
                }

            }
            // Runs on every outcome, through the view fields this fragment holds.
            progressBar2Taatee.setVisibility(View.GONE);
        }
    }

/**
 * Load more oduu from the database when scrolled down.
 */

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    /**
     * Starts true, so the first bottom-reached event records the item count instead of loading.
     * loadMoreNews sets it back to true and it stays true until the count grows.
     */
    private boolean loading = true;
    /**
     * Number of items from the end at which a load may start.
     */
    private int visibleThreshold = 5;
    /**
     * Item count seen after the last finished load; a drop below it resets paging.
     */
    private int previousTotalItemCount = 0;
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        final ListView lV = getListView();
        // Continues only when the adapter's last position is on screen and its bottom edge is
        // within the list height, that is, at the very bottom. With the footer added, that
        // position is the footer.
        if(lV.getLastVisiblePosition() == lV.getAdapter().getCount() -1 && lV.getChildAt(lV.getChildCount() -1).getBottom() <= lV.getHeight()) {

            // If the total item count has shrunk, assume the
            // list is invalidated and should be reset back to initial state
            if (totalItemCount < previousTotalItemCount) {
                // A shrink, such as a reload that removes appended rows, restarts page counting.
                // loading is forced on only when the list becomes fully empty.
                this.currentPage = this.startingPageIndex;
                this.previousTotalItemCount = totalItemCount;
                if (totalItemCount == 0) {
                    this.loading = true;
                }
            }

            // Check if loading completed and update the state
            if (loading && (totalItemCount > previousTotalItemCount)) {
                // Example: loading is true, previous is 0 and 21 items show (20 rows plus the
                // footer). loading turns false, previous becomes 21 and currentPage becomes 1.
                loading = false;
                previousTotalItemCount = totalItemCount;
                currentPage++;
            }

            // If a load adds no rows, totalItemCount never exceeds previousTotalItemCount, so
            // loading stays true and no further load is scheduled.
            if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount ) {
                // Schedule loading of more items
                loading = onLoadMore(currentPage + 1, totalItemCount);
            }
        }

    }
    public boolean onLoadMore(int page, int totalItemsCount) {
        // Signal method to fetch new data
        this.loadNextDataFromApi(page);
        // Returning true marks a load as running until onScroll sees the item count grow.
        return true;
    }

    /**
     * Reads the last visible position when it runs, after the delay, rather than when it was
     * scheduled.
     */
    private Runnable mAddItemsRunnable = new Runnable() {
        @Override
        public void run() {
            // Gets the position of the last visible item
            ListView lV = getListView();
            int lastItem = lV.getLastVisiblePosition();
            loadMoreNews(lastItem);
        }
    };

    private void loadNextDataFromApi(int page) {
        // The page number is not passed on; loadMoreNews works from the list position instead. The
        // one-second delay runs on the main thread through mHandler.
        mHandler.postDelayed(mAddItemsRunnable, 1000);
    }
    /**
     * The argument is the last visible list position, not a page number; rows are fetched from the
     * total row count minus that position. Example: 40 stored rows and position 19 ask the
     * database from 21. The cursor comes positioned on its first row, so it is moved back before
     * the loop to keep that row.
     */
    private void loadMoreNews(int page) {

        this.db_manager = new DB_manager(getContext());
        db_manager.open();
        int totalRows = (int) db_manager.getOduuCount();
        // Rows are counted again at this moment, so rows that a refresh stored after the list was
        // shown shift the starting point.
        int finalGet = totalRows - page;
        Cursor oduuCursor = db_manager.fetchFromLastOduu(finalGet);
        oduuCursor.moveToPosition(-1);

        while (oduuCursor.moveToNext()) {
            String header = oduuCursor.getString(2);
            String imgUrl = oduuCursor.getString(4);
            String time= oduuCursor.getString(5);
            int id = oduuCursor.getInt(0);
            String readStat = oduuCursor.getString(7);
            String category = oduuCursor.getString(8);

            OduuList momList = new OduuList();
            momList.setHeader(header);
            momList.setImageUrl(imgUrl);
            momList.setOduuTime(time);
            momList.setReadStat(readStat);
            momList.setCategory(category);
            momList.setOd_id(String.valueOf(id));
            oduuLists.add(momList);
        }
        oduuCursor.close();
        // notifyDataSetChanged makes the same adapter redraw with the appended rows, which grows
        // totalItemCount for the next onScroll.
        oduuAdapter.notifyDataSetChanged();
        oduuListSize = oduuLists.size();
        db_manager.close();
    }

}
