/*
 * Adapts a list of GabateeClubInfo objects to a list view, one standings row per club. Each row
 * shows name, rank, games played, points, goals for and against, and the club image. The list is
 * kept by reference, and an item's id is simply its position. Row views are recycled, and every
 * field is rewritten on each bind.
 */
package xyz.telvazo.kubbaa.MyAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import xyz.telvazo.kubbaa.DataInfo.GabateeClubInfo;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.picasso.KubbaaPicasso;

public class GabateeAdapter extends BaseAdapter {

    Context context;
    /**
     * Kept by reference, not copied. Changes the caller makes to this list appear after the list
     * view is notified.
     */
    ArrayList<GabateeClubInfo> gabateeClubInfos;
    /**
     * Created lazily on the first getView and reused for every later row.
     */
    LayoutInflater inflater;

    public GabateeAdapter(Context context, ArrayList<GabateeClubInfo> gabateeClubInfos) {
        this.context = context;
        this.gabateeClubInfos = gabateeClubInfos;

    }


    @Override
    public int getCount() {
        return gabateeClubInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return gabateeClubInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // layout inflater
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A recycled row is reused as is. Only a missing row is inflated, with attachToRoot false
        // because the list view attaches it.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.single_gabatee_club_info, parent, false);
        }

        // The views are looked up on every bind. Because every text field and the image are set
        // below, a recycled row never keeps another club's values.
        TextView clubName = convertView.findViewById(R.id.clubName);
        TextView clubGoal = convertView.findViewById(R.id.clubGoals);
        TextView clubPoint = convertView.findViewById(R.id.clubPoint);
        TextView clubGoalsAg = convertView.findViewById(R.id.clubGoalsAg);
        TextView ClubPosition = convertView.findViewById(R.id.ClubPosition);
        TextView clubGames = convertView.findViewById(R.id.clubGames);
        ImageView clubImage = convertView.findViewById(R.id.clubImage);

        String clubNameTxt = gabateeClubInfos.get(position).getClubName();
        String clubGoalTxt= gabateeClubInfos.get(position).getGoal();
        String clubPointTxt= gabateeClubInfos.get(position).getPoint();
        String cluRankTxt= gabateeClubInfos.get(position).getRank();
        String  clubCat= gabateeClubInfos.get(position).getLeague();
        String  clubGoalAgainst= gabateeClubInfos.get(position).getGoalA();
        String  clubGamesTxt= gabateeClubInfos.get(position).getPlayed();


        clubName.setText(clubNameTxt);
        clubGoal.setText(clubGoalTxt);
        ClubPosition.setText(cluRankTxt);
        clubGoalsAg.setText(clubGoalAgainst);
        clubPoint.setText(clubPointTxt);
        clubGames.setText(clubGamesTxt);



        // The image is chosen from the club name together with its league.
        KubbaaPicasso.clubImages(context,clubImage,clubNameTxt,clubCat);

        return convertView;
    }
}
