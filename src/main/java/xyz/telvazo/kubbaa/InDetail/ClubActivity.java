/*
 * Shows one club's league standing. onCreate binds the views, then copies the club's name, stats,
 * league and referrer from the launching intent's extras into String fields. Only when the
 * referrer is "TABLE" does it fill each stat view behind a fixed label and load the club image by
 * name and league. Every stat arrives and is shown as text, so no number is parsed or checked
 * here.
 */
package xyz.telvazo.kubbaa.InDetail;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.picasso.KubbaaPicasso;

public class ClubActivity extends AppCompatActivity {
    private static final String TAG = "xyz.telvazo.kubbaa";
    private static CommonConstants commonConstants;


    ImageView homeClubImage;
    TextView myClubName,clubOneRank,clubOneGames,clubOneScore,clubOneGoal,clubOneGoalA,clubOneWin,clubOneDraw,clubOneLose;

    /**
     * referrer decides whether the views get filled. clubApi is read from the "API" extra.
     */
    String clubApi,referrer;
    String clubName;
    String clubPlayed;
    String clubWin;
    String clubLose;
    String clubDraw;
    String clubGoal;
    String clubGoalA;
    String clubRank;
    String clubPoint;
    String league;

    /**
     * Objects.equals, used below, is only available from API 19 (KitKat).
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club);

        myClubName = findViewById(R.id.myClubName);
        clubOneRank = findViewById(R.id.clubOneRank);
        clubOneGames = findViewById(R.id.clubOneGames);
        clubOneScore = findViewById(R.id.clubOneScore);
        clubOneGoal = findViewById(R.id.clubOneGoal);
        clubOneGoalA = findViewById(R.id.clubOneGoalA);
        clubOneWin = findViewById(R.id.clubOneWin);
        clubOneDraw = findViewById(R.id.clubOneDraw);
        clubOneLose = findViewById(R.id.clubOneLose);
        homeClubImage = findViewById(R.id.homeClubImage);

        // The launching intent must carry extras, because getExtras returns null otherwise and the
        // next line would throw a NullPointerException. A missing key gives null, which the labels
        // below print as "null".
        Bundle extras =getIntent().getExtras();
        clubApi = extras.getString("API");
        clubName = extras.getString("NAME");
        clubPlayed = extras.getString("PLAYED");
        clubWin = extras.getString("WIN");
        clubLose = extras.getString("LOSE");
        clubDraw = extras.getString("DRAW");
        clubGoal = extras.getString("GOAL");
        clubGoalA = extras.getString("GOALA");
        clubRank = extras.getString("RANK");
        clubPoint = extras.getString("POINT");
        league = extras.getString("LEAGUE");
        referrer = extras.getString("REFERRER");

        // Objects.equals is null-safe. When REFERRER is absent or has any other value, the views
        // keep their layout defaults and no image is requested.
        if (Objects.equals(referrer, "TABLE"))
        {
            myClubName.setText(clubName);
            clubOneDraw.setText("Qixxee: "+clubDraw);
            clubOneGames.setText("Taphoota: "+clubPlayed);
            clubOneGoal.setText("Goolii: "+clubGoal);
            clubOneGoalA.setText("Goolii Itti: "+clubGoalA);
            clubOneLose.setText("Mo'ame: "+clubLose);
            clubOneWin.setText("Mo'e: "+clubWin);
            clubOneRank.setText("Sadarkaa: "+clubRank);
            clubOneScore.setText("Qabxii: "+clubPoint);

            // The club image is looked up from the club name plus league, so both extras must
            // match what KubbaaPicasso expects.
            KubbaaPicasso.clubImages(this,homeClubImage,clubName,league);
        }




    }
    private void populateTable(){



    }
}
