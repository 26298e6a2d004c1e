/*
 * Lists every league stored in the local database in a grid and opens the league detail screen for
 * the tapped one. loadLeagues reads all league rows into leagueLists and attaches a
 * LeaguesAdapter, and the click handler reads the same list by position and passes that league's
 * fields as intent extras.
 */
package xyz.telvazo.kubbaa.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import xyz.telvazo.kubbaa.DataInfo.LeagueList;
import xyz.telvazo.kubbaa.InDetail.LeagueActivity;
import xyz.telvazo.kubbaa.MyAdapter.LeaguesAdapter;
import xyz.telvazo.kubbaa.R;
import xyz.telvazo.kubbaa.database.DB_manager;

public class LeaguesFragment extends Fragment {

    GridView leaguesListShow ;
    DB_manager db_manager ;
    Context context ;
    /**
     * Filled by loadLeagues and read by the click handler; a cell's grid position equals its index
     * here.
     */
    ArrayList<LeagueList> leagueLists = new ArrayList<>();
    LeaguesAdapter leaguesAdapter ;

    public LeaguesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_leagues,container,false);

        leaguesListShow = rootView.findViewById(R.id.leaguesListShow);

        // Called on every view creation; the list is cleared first so rows do not double when the
        // view is rebuilt.
        loadLeagues();


        leaguesListShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the first cell (position 0) sends the values from the first row
                // the cursor returned.
                String api      = leagueLists.get(position).getApi();
                String league   = leagueLists.get(position).getLeague();
                String id_      = leagueLists.get(position).getId();
                String game     = leagueLists.get(position).getGames();
                String team     = leagueLists.get(position).getTeams();
                String currentMatchday = leagueLists.get(position).getCurrentMatchday();

                Intent intent = new Intent(getActivity(),LeagueActivity.class);
                // _id is the row's integer key in string form, and API carries column 2 of the
                // row.
                intent.putExtra("_id", id_ );
                intent.putExtra("API", api );
                intent.putExtra("TEAMS", team );
                intent.putExtra("GAME", game );
                intent.putExtra("LEAGUE", league );
                intent.putExtra("CURRENT_MATCHDAY", currentMatchday );
                startActivity(intent);
            }
        });

        return rootView;
    }

    private void loadLeagues(){
        leagueLists.clear();

        db_manager = new DB_manager(getContext());
        db_manager.open();
        Cursor leaguesCursor = db_manager.fetchAllLeagues();
        while (leaguesCursor.moveToNext()){
            // Columns are read by fixed index: 0 integer id, 1 f_id, 2 api, 3 league name, 4
            // current matchday, 5 teams, 6 games, 7 country. A change in the query's column order
            // shifts these fields.
            String league               = leaguesCursor.getString(3);
            String country              = leaguesCursor.getString(7);
            String f_id                 = leaguesCursor.getString(1);
            String api                  = leaguesCursor.getString(2);
            int id                      = leaguesCursor.getInt(0);
            String currentMatchday      = leaguesCursor.getString(4);
            String game                 = leaguesCursor.getString(6);
            String team                 = leaguesCursor.getString(5);

            LeagueList leagueList = new LeagueList() ;

            leagueList.setLeague(league);
            leagueList.setCountry(country);
            leagueList.setApi(api);
            leagueList.setF_id(f_id);
            leagueList.setCurrentMatchday(currentMatchday);
            leagueList.setTeams(team);
            leagueList.setGames(game);
            leagueList.setId(String.valueOf(id));

            leagueLists.add(leagueList);

        }
        leaguesCursor.close();
        db_manager.close();

        int leagueListsSize = leagueLists.size() ;

        // With no rows the grid gets no adapter and stays empty, so no click can reach
        // leagueLists.
        if (leagueListsSize > 0){
            leaguesAdapter = new LeaguesAdapter(getContext(),leagueLists);
            leaguesListShow.setAdapter(leaguesAdapter);
        }
    }
}
