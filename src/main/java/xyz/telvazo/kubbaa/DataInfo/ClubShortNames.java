package xyz.telvazo.kubbaa.DataInfo;

import java.util.Locale;

/**
 * Turns a club's name, per league, into the name of the drawable that would hold its crest:
 * lower case, with every run of other characters than letters and digits made one underscore,
 * e.g. "Real Madrid CF" gives "real_madrid_cf".
 */
public class ClubShortNames {
    private String laligaClubsShortName;
    private String league1ClubsShortName;
    private String seriaClubsShortName;
    private String portClubsShortName;
    private String bundesligaClubsShortName;

    private static String drawableName(String clubName) {
        return clubName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_|_$", "");
    }

    public String getLaligaClubsShortName() {
        return laligaClubsShortName;
    }

    public void setLaligaClubsShortName(String clubName) {
        this.laligaClubsShortName = drawableName(clubName);
    }

    public String getLeague1ClubsShortName() {
        return league1ClubsShortName;
    }

    public void setLeague1ClubsShortName(String clubName) {
        this.league1ClubsShortName = drawableName(clubName);
    }

    public String getSeriaClubsShortName() {
        return seriaClubsShortName;
    }

    public void setSeriaClubsShortName(String clubName) {
        this.seriaClubsShortName = drawableName(clubName);
    }

    public String getPortClubsShortName() {
        return portClubsShortName;
    }

    public void setPortClubsShortName(String clubName) {
        this.portClubsShortName = drawableName(clubName);
    }

    public String getBundesligaClubsShortName() {
        return bundesligaClubsShortName;
    }

    public void setBundesligaClubsShortName(String clubName) {
        this.bundesligaClubsShortName = drawableName(clubName);
    }
}
