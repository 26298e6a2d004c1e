/*
 * Binds a list of TaphootaInfo match records to list rows. Each row shows both team names and
 * their images, the score, the match time converted from UTC into the device's time zone, and a
 * status label. The status picks one color that is applied to the score background, the status
 * text and the time text. Rows are recycled, so every call to getView sets every text and color
 * again.
 */
package xyz.telvazo.kubbaa.MyAdapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import xyz.telvazo.kubbaa.CommonConstants;
import xyz.telvazo.kubbaa.DataInfo.TaphootaInfo;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.picasso.KubbaaPicasso;

public class TaphootaAdapter extends BaseAdapter {

    static private CommonConstants commonConstants;
    static final private String TAG = "xyz.telvazo.kubbaa";
    /**
     * Created on the first getView call from the stored context and reused for every later row.
     */
    LayoutInflater inflater;
    Context context;
    ArrayList<TaphootaInfo> taphootaInfos;

    /**
     * The list is kept as given and read on every call, so it must not be null, and changes to it
     * show up once the list view asks again.
     */
    public TaphootaAdapter(Context context, ArrayList<TaphootaInfo> taphootaInfos) {
        this.context = context;
        this.taphootaInfos = taphootaInfos;
    }

    @Override
    public int getCount() {
        return taphootaInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return taphootaInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot and not the match when the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps the texts and colors of the match it showed before; everything
        // below overwrites them.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.single_taphoota_info, parent, false);

        TextView homeClub = convertView.findViewById(R.id.homeClub);
        TextView awayClub = convertView.findViewById(R.id.awayclub);
        TextView scoreResult = convertView.findViewById(R.id.scoreResult);
        TextView gameStat = convertView.findViewById(R.id.gameStat);
        TextView matchTime = convertView.findViewById(R.id.matchTime);
        ImageView homeTeamPic = convertView.findViewById(R.id.homeTeamPic);
        ImageView awayTeamPic = convertView.findViewById(R.id.awayTeamPic);

        String homeTeam = taphootaInfos.get(position).getHomeTeam();
        String awayTeam = taphootaInfos.get(position).getAwayTeam();
        String homeScore = taphootaInfos.get(position).getHomeGoal();
        String awayScore = taphootaInfos.get(position).getAwayGoal();
        String matchStat = taphootaInfos.get(position).getMatchStat();
        String matchTimeShow = taphootaInfos.get(position).getMatchTime();
        String leagueName = taphootaInfos.get(position).getMatchLeague();

        // Either goal arriving as the text "null" gives "0 - 0"; for example, home "2" and away
        // "null" still shows "0 - 0".
        String showScore = "0 - 0";
        if (!homeScore.equals("null") && !awayScore.equals("null"))
            showScore = homeScore + " - " + awayScore;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Match time arrives in UTC; show it in the device's time zone
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Stays null when parsing fails, and null is then passed to the time view.
        String processedMatchTime = null;
        try {
            Date date = df.parse(matchTimeShow);
            // The same formatter is switched to the local zone after parsing, so format prints
            // that instant in local time; for example, 18:00:00 UTC shows as 21:00:00 on a device
            // at UTC+3.
            df.setTimeZone(TimeZone.getDefault());
            processedMatchTime = df.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }

        homeClub.setText(homeTeam);
        awayClub.setText(awayTeam);
        scoreResult.setText(showScore);
        matchTime.setText(processedMatchTime);
        // Each image view is handed to KubbaaPicasso.clubImages together with its team name and
        // the league name.
        KubbaaPicasso.clubImages(context, homeTeamPic, homeTeam, leagueName);
        KubbaaPicasso.clubImages(context, awayTeamPic, awayTeam, leagueName);

        // Every branch sets the label and all three colors, so a recycled row never keeps the
        // previous match's look.
        if (matchStat.equals("FINISHED")) {
            gameStat.setText(R.string.played);
            scoreResult.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            gameStat.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            matchTime.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        else if (matchStat.equals("IN_PLAY")) {
            gameStat.setText(R.string.in_play);
            scoreResult.setBackgroundColor(context.getResources().getColor(R.color.colorInPlay));
            gameStat.setTextColor(context.getResources().getColor(R.color.colorInPlay));
            matchTime.setTextColor(context.getResources().getColor(R.color.colorInPlay));
        }
        else if (matchStat.equals("TIMED")) {
            gameStat.setText(R.string.timed);
            scoreResult.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            gameStat.setTextColor(context.getResources().getColor(R.color.colorAccent));
            matchTime.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }
        else if (matchStat.equals("SCHEDULED")) {
            gameStat.setText(R.string.scheduled);
            scoreResult.setBackgroundColor(context.getResources().getColor(R.color.colorNotPlayed));
            gameStat.setTextColor(context.getResources().getColor(R.color.colorNotPlayed));
            matchTime.setTextColor(context.getResources().getColor(R.color.colorNotPlayed));
        }
        else {
            gameStat.setText(R.string.scheduled);
            scoreResult.setBackgroundColor(context.getResources().getColor(R.color.colorNotPlayed));
            gameStat.setTextColor(context.getResources().getColor(R.color.colorNotPlayed));
            matchTime.setTextColor(context.getResources().getColor(R.color.colorNotPlayed));
        }

        return convertView;
    }
}
