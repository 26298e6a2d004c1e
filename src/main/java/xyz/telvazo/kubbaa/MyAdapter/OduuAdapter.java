/*
 * Adapts a growing list of OduuList news items to a list view. Each row shows the headline with
 * backslashes removed, the category in the current language, a relative time and an image chosen
 * by URL and category. addListItemToAdapter appends more items and refreshes the view. The time is
 * converted from stored UTC text to a local instant before being passed to getTimeAgo.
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

import xyz.telvazo.kubbaa.CommonMethods;
import xyz.telvazo.kubbaa.DataInfo.OduuList;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.picasso.KubbaaPicasso;

public class OduuAdapter extends BaseAdapter {
    /**
     * Tag for the log line written when a time cannot be parsed.
     */
    private static final String TAG = "com.sporteth.sporteth";


    TextView matadureeOduu;
    TextView yerooOduu;
    ImageView suuraaOduu;
    CommonMethods commonMethods;
    LayoutInflater inflater;
    TextView oduuCate;

    Context context;
    ArrayList<OduuList> oduuLists;

    public OduuAdapter(Context context, ArrayList<OduuList> oduuLists) {
        this.context = context;
        this.oduuLists = oduuLists;

    }

    /**
     * Appends to the list held since construction, which the caller also sees.
     * notifyDataSetChanged redraws the view with the added rows.
     */
    public void addListItemToAdapter(ArrayList<OduuList> oduuLists) {
        this.oduuLists.addAll(oduuLists);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return oduuLists.size();
    }

    @Override
    public Object getItem(int position) {
        return oduuLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // layout inflater
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (convertView == null){
            convertView = inflater.inflate(R.layout.oduu_single_intro, parent, false);
        }

        // These fields are overwritten on every bind and point at the views of the row being
        // filled.
        matadureeOduu = convertView.findViewById(R.id.matadureeoduu);
        yerooOduu = convertView.findViewById(R.id.yerooOduu);
        oduuCate= convertView.findViewById(R.id.oduuCate);
        suuraaOduu= convertView.findViewById(R.id.suuraaOduu);

        // Strips every backslash from the headline, so an escaped \" shows as a plain ".
        String mataaOduu = oduuLists.get(position).getHeader().replace("\\","");
        String timeString= oduuLists.get(position).getOduuTime();
        String catString= oduuLists.get(position).getCategory();

        // A new CommonMethods is built on every bind. getTimeAgo and defLangCat below both use it.
        commonMethods=new CommonMethods(context);

        matadureeOduu.setText(mataaOduu);
        // A null, empty or literal "null" time shows as blank.
        if (timeString == null||timeString.equals("")||timeString.equals("null")){
            yerooOduu.setText("");
        }else {
            // Same conversion as the detail screen. For example, a stored 12:00:00 UTC becomes
            // 15:00:00 on a UTC+3 device and is parsed back locally to the original instant.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//Getting time from database.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));//Telling date format what to expect to parse
            Date myDate;
            try {
                myDate = df.parse(timeString);//Parsing Date relative to UTC
                df.setTimeZone(TimeZone.getDefault());
                String formattedDate = df.format(myDate);
                long startDate = sdf.parse(formattedDate).getTime();//Final formatted date
                yerooOduu.setText(commonMethods.getTimeAgo(startDate));
            } catch (ParseException e) {
                e.printStackTrace();
                Log.i(TAG, e.getMessage());
                // Clears the time on failure so a recycled row does not keep a previous item's
                // time.
                yerooOduu.setText("");
            }
        }

        oduuCate.setText(commonMethods.defLangCat(catString));

        // The image URL and category both go to KubbaaPicasso, which chooses what to show from
        // them.
        KubbaaPicasso.oduuImages(context,oduuLists.get(position).getImageUrl(),suuraaOduu,catString);


        return convertView;
    }
}
