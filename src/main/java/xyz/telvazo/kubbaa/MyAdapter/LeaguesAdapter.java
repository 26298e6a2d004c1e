/*
 * Adapts a growing list of LeagueList entries to a list view, showing each league's name, country
 * and image. addListItemToAdapter appends a page of entries to the held list and refreshes the
 * view. getCode gives callers the API code stored for the entry at a position.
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

import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.DataInfo.LeagueList;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.picasso.KubbaaPicasso;

public class LeaguesAdapter extends BaseAdapter {

    Context context;
    ArrayList<LeagueList> leagueLists;
    LayoutInflater inflater;
    CommonMethods commonMethods;
    /**
     * These hold the views of the row most recently bound. Each getView call overwrites them.
     */
    TextView lgNameList;
    TextView lgCountryList;
    ImageView lgImageList;

    public LeaguesAdapter(Context context, ArrayList<LeagueList> leagueLists) {
        this.context = context;
        this.leagueLists = leagueLists;

    }

    /**
     * Appends to the same list passed to the constructor, so the caller's list grows too.
     * notifyDataSetChanged makes the list view redraw with the new count.
     */
    public void addListItemToAdapter(ArrayList<LeagueList> leagueLists) {
        this.leagueLists.addAll(leagueLists);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public String getCode(int position) {
        String api = leagueLists.get(position).getApi();
        return api;
    }

    @Override
    public int getCount() {
        return leagueLists.size();
    }

    @Override
    public Object getItem(int i) {
        return leagueLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // layout inflater
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null){
            // A recycled row is reused. Only a missing row is inflated, with attachToRoot false
            // because the list view attaches it.
            convertView = inflater.inflate(R.layout.item_league, parent, false);
        }


        lgNameList = convertView.findViewById(R.id.lgNameList);
        lgCountryList = convertView.findViewById(R.id.lgCountryList);
        lgImageList= convertView.findViewById(R.id.lgImageList);

        String lgName= leagueLists.get(position).getLeague();
        String lgCountry= leagueLists.get(position).getCountry();

        lgNameList.setText(lgName);
        lgCountryList.setText(lgCountry);

        // The league image is looked up by league name alone.
        KubbaaPicasso.gabateeImages(context,lgImageList,lgName);

        return convertView;
    }
}
