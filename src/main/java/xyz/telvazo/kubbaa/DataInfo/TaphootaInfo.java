/*
 * Holder for one match of a matchday as the matches list uses it. Teams, full-time and half-time
 * goals, time, status and league are all Strings stored unchanged, so a match with no score yet
 * holds whatever text or null the caller passed. Any sum, comparison or formatting of goals needs
 * parsing first, and no fixed set of status values is enforced here.
 */
package xyz.telvazo.kubbaa.DataInfo;

/**
 * One match of a matchday as the matches list shows it.
 */
public class TaphootaInfo {
    private String f_id;
    private String match_api;
    private String matchday;
    /**
     * homeTeamAPI and awayTeamAPI are set independently of homeTeam and awayTeam. Nothing here
     * keeps each pair consistent, so a caller must set all four for one match.
     */
    private String homeTeamAPI;
    private String awayTeamAPI;
    private String homeGoal;
    private String awayGoal;
    private String homeHalfGoal;
    private String awayHalfGoal;
    private String homeTeam;
    private String awayTeam;
    private String matchTime;
    private String matchStat;
    private String matchLeague;

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getMatch_api() {
        return match_api;
    }

    public void setMatch_api(String match_api) {
        this.match_api = match_api;
    }

    public void setMatchday(String matchday) {
        this.matchday = matchday;
    }

    public void setHomeTeamAPI(String homeTeamAPI) {
        this.homeTeamAPI = homeTeamAPI;
    }

    public void setAwayTeamAPI(String awayTeamAPI) {
        this.awayTeamAPI = awayTeamAPI;
    }

    public String getHomeGoal() {
        return homeGoal;
    }

    /**
     * Goals are text. A caller that works out a result such as "2" against "1" must parse both
     * sides, and null or empty values need their own handling.
     */
    public void setHomeGoal(String homeGoal) {
        this.homeGoal = homeGoal;
    }

    public String getAwayGoal() {
        return awayGoal;
    }

    public void setAwayGoal(String awayGoal) {
        this.awayGoal = awayGoal;
    }

    /**
     * The half-time goals are separate fields from homeGoal and awayGoal. Setting the full-time
     * score leaves them untouched.
     */
    public void setHomeHalfGoal(String homeHalfGoal) {
        this.homeHalfGoal = homeHalfGoal;
    }

    public void setAwayHalfGoal(String awayHalfGoal) {
        this.awayHalfGoal = awayHalfGoal;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public String getMatchStat() {
        return matchStat;
    }

    /**
     * The status is free text with no checking, so the list decides how each value is shown.
     */
    public void setMatchStat(String matchStat) {
        this.matchStat = matchStat;
    }

    public String getMatchLeague() {
        return matchLeague;
    }

    public void setMatchLeague(String matchLeague) {
        this.matchLeague = matchLeague;
    }
}
