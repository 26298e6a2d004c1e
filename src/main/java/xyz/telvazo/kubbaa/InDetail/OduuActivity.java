/*
 * Shows one stored news item in full, identified by the row id passed in the intent. onCreate
 * opens the database, binds the views, requests a banner ad whose container the ad listener shows
 * or hides, then runs populateFields. populateFields reads the row, renders headline, HTML body,
 * category and relative time, loads the image, wires the share and email buttons to the headline,
 * and marks the row as read. The database stays open for the activity's whole life and is closed
 * in onDestroy. onResume reapplies the saved language each time the activity comes back to the
 * foreground.
 */
package xyz.telvazo.kubbaa.InDetail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.LangHelper;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.Updating.CheckForUpdate;
import xyz.telvazo.kubbaa.database.DB_manager;
import xyz.telvazo.kubbaa.picasso.KubbaaPicasso;

// View the news
public class OduuActivity extends AppCompatActivity {
    private static final String TAG = "xyz.telvazo.kubbaa";
    private static CommonConstants commonConstants;
    private static final String ROOT_WEB = "http://app.newsfeed.example/";

    ImageButton smsBtn;
    ImageButton emailBtn;

    DB_manager db_manager;
    CommonMethods commonMethods;
    CheckForUpdate checkForUpdate;
    TextView oduuHead;
    TextView oduuFull;
    TextView oduuTime;
    TextView oduuCategory;
    ImageView oduuImage;
    int totalTaateeList;
    Context context;
    RelativeLayout admobRelative;
    AdView mAdView;
    /**
     * Boxed from the primitive getLong result, so it is non-null once populateFields has run. A
     * missing "_id" extra gives 0.
     */
    private Long mRowId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oduu);
        // to open database
        db_manager = new DB_manager( this);
        // Must be open before populateFields queries and updates the row. It stays open until
        // onDestroy.
        db_manager.open();

        commonMethods = new CommonMethods(this);
        checkForUpdate = new CheckForUpdate(this);

        oduuHead = findViewById(R.id.matadureeOduu);
        oduuFull = findViewById(R.id.oduuGuutuu);
        oduuTime = findViewById(R.id.yerooOduuFull);
        oduuCategory = findViewById(R.id.oduuCategory);
        oduuImage = findViewById(R.id.oduuImage);
        admobRelative = findViewById(R.id.admobRelative);
        smsBtn = findViewById(R.id.smsBtn);
        emailBtn = findViewById(R.id.emailBtn);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad loads asynchronously. The listener below reacts whenever it finishes.
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Collapses the ad container so a failed ad leaves no empty gap.
                admobRelative.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                // Shows the container only after an ad has actually arrived.
                admobRelative.setVisibility(View.VISIBLE);
            }
        });
        populateFields();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the stored language and applies it as the locale on every resume.
        LangHelper langHelper = new LangHelper(this);
        String lan= langHelper.loadLanguage();
        langHelper.setLocale(lan);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        db_manager.close();
    }

    private void populateFields() {

                // Requires the intent to carry extras, because getExtras returns null otherwise
                // and getLong would throw.
                Bundle extras = getIntent().getExtras();
                mRowId = extras.getLong("_id");
                totalTaateeList = extras.getInt("TOLTAL_LIST");
                if (mRowId != null) {
                    Cursor taatee = db_manager.fetchOduu(mRowId);
                    // Hands the cursor's lifecycle to the activity, so the activity closes it.
                    startManagingCursor(taatee);
                    // getColumnIndexOrThrow throws IllegalArgumentException if the query did not
                    // return a column with this name.
                    String theHead = taatee.getString(taatee.getColumnIndexOrThrow("header"));
                    String theTime = taatee.getString(taatee.getColumnIndexOrThrow("action_date"));
                    String theImg = taatee.getString(taatee.getColumnIndexOrThrow("img"));
                    String theText = taatee.getString(taatee.getColumnIndexOrThrow("text"));
                    taatee.getString(taatee.getColumnIndexOrThrow("viewed"));
                    String oduuCat = taatee.getString(taatee.getColumnIndexOrThrow("category"));


                    // A null, empty or literal "null" time shows as blank instead of being parsed.
                    if (theTime == null||theTime.equals("")||theTime.equals("null")){
                        oduuTime.setText("");
                    }else {
                        // Stored times are UTC. df parses them as UTC, then reformats the instant
                        // in the device zone, and sdf parses that text back in the default zone.
                        // For example, a stored 12:00:00 on a UTC+3 device is formatted as
                        // 15:00:00. Read back locally, that is the same instant as 12:00 UTC, and
                        // its millis go to getTimeAgo.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//Getting time from database.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));//Telling date format what to expect to parse
                        Date myDate;
                        try {
                            myDate = df.parse(theTime);//Parsing Date relative to UTC
                            df.setTimeZone(TimeZone.getDefault());
                            String formattedDate = df.format(myDate);
                            long startDate = sdf.parse(formattedDate).getTime();//Final formatted date
                            oduuTime.setText(commonMethods.getTimeAgo(startDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Log.i(TAG, e.getMessage());
                        }
                    }

                    // Removes every backslash from headline and body, so an escaped quote such as
                    // \" shows as a plain ".
                    theHead = theHead.replace("\\","");
                    theText = theText.replace("\\","");
                    oduuHead.setText(theHead);
                    // The body is HTML, so its markup is rendered rather than shown as tags.
                    oduuFull.setText(Html.fromHtml(theText));
                    oduuCategory.setText(commonMethods.defLangCat(oduuCat));

                    KubbaaPicasso.loadFullImage(this,theImg,oduuImage,oduuCat);
                    // Both calls only attach click listeners. The final headline is captured for
                    // later sharing.
                    smsNews(theHead);
                    email(theHead);
                    // Runs after the item has been displayed, so the row is marked read only once
                    // its content has been rendered.
                    db_manager.updateReadOduu(mRowId);

                }

    }

    private void smsNews(final String subject) {
        smsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String latestURL;

                // The link comes from the "KubbaaPref" preferences under "latestUrl". When nothing
                // has been stored, it falls back to a fixed address.
                SharedPreferences getPrefs = getApplicationContext().getSharedPreferences("KubbaaPref", Context.MODE_PRIVATE);
                latestURL = getPrefs.getString("latestUrl", "http://www.google.com");


                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The headline is both the subject and the start of the body text.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, subject + " "+getString(R.string.get_more_send) +" " + latestURL);
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
            }
        });

    }

    private void email(final String subject) {
        emailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_TEXT,subject +" "+getString(R.string.get_more_send));
                i.putExtra(Intent.EXTRA_SUBJECT,subject);
                Intent chooser = Intent.createChooser(i, "Send email using");
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // the intent. The catch shows a toast instead of letting the app crash.
                try {
                    startActivity(chooser);
                    Toast.makeText(OduuActivity.this, "Email Sent successfully.", Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(OduuActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
