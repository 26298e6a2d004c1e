/*
 * Detail screen for one league, built only from the Intent extras. The "LEAGUE" extra names the
 * league and chooses the image through KubbaaPicasso.gabateeImages, while "TEAMS", "GAME" and
 * "CURRENT_MATCHDAY" fill three labelled text lines.
 */
package xyz.telvazo.kubbaa.InDetail;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.picasso.KubbaaPicasso;

/**
 * Shows one stored league, taken from the extras that LeaguesFragment sends.
 */
public class LeagueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_league);

        Bundle extras = getIntent().getExtras();
        String league = extras.getString("LEAGUE");

        TextView leagueName = findViewById(R.id.leagueName);
        TextView leagueTeams = findViewById(R.id.leagueTeams);
        TextView leagueGames = findViewById(R.id.leagueGames);
        TextView leagueMatchday = findViewById(R.id.leagueMatchday);
        ImageView leagueImage = findViewById(R.id.leagueImage);

        leagueName.setText(league);
        // If a key is missing, getString gives null, and the concatenation then prints the text
        // "null" after the label.
        leagueTeams.setText("Gareewwan: " + extras.getString("TEAMS"));
        leagueGames.setText("Taphoota: " + extras.getString("GAME"));
        leagueMatchday.setText("Torban ammaa: " + extras.getString("CURRENT_MATCHDAY"));
        // The league name, not an id, is what picks the image.
        KubbaaPicasso.gabateeImages(this, leagueImage, league);
    }
}
