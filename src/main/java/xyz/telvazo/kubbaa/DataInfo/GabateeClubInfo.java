/*
 * Plain holder for one league-table row. Each value is kept as a String exactly as its setter
 * receives it, with no parsing, checks or defaults, so a getter returns null until its setter has
 * run. Counts such as goals, points, rank and matches played stay text, and a caller that sorts or
 * adds them must parse them first.
 */
package xyz.telvazo.kubbaa.DataInfo;

/**
 * One club's row of a league table.
 */
public class GabateeClubInfo {
    private String clubName;
    private String goal;
    /**
     * goalA is stored apart from goal and neither is worked out from the other, so a caller that
     * shows both must set both.
     */
    private String goalA;
    private String point;
    private String rank;
    private String played;
    private String lg_code;
    private String matchday;
    private String win;
    private String lose;
    private String draw;
    /**
     * club_code and api_id are separate identifiers held side by side, and nothing here ties one
     * to the other.
     */
    private String club_code;
    private String api_id;
    private String league;

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getGoalA() {
        return goalA;
    }

    public void setGoalA(String goalA) {
        this.goalA = goalA;
    }

    public String getPoint() {
        return point;
    }

    /**
     * Points are text. Sorting rows by this string puts "10" before "9", because '1' comes before
     * '9', so a caller that ranks rows should parse it or use rank.
     */
    public void setPoint(String point) {
        this.point = point;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getPlayed() {
        return played;
    }

    public void setPlayed(String played) {
        this.played = played;
    }

    public void setLg_code(String lg_code) {
        this.lg_code = lg_code;
    }

    public void setMatchday(String matchday) {
        this.matchday = matchday;
    }

    public String getWin() {
        return win;
    }

    public void setWin(String win) {
        this.win = win;
    }

    public String getLose() {
        return lose;
    }

    public void setLose(String lose) {
        this.lose = lose;
    }

    public String getDraw() {
        return draw;
    }

    public void setDraw(String draw) {
        this.draw = draw;
    }

    public String getClub_code() {
        return club_code;
    }

    public void setClub_code(String club_code) {
        this.club_code = club_code;
    }

    public String getApi_id() {
        return api_id;
    }

    public void setApi_id(String api_id) {
        this.api_id = api_id;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }
}
