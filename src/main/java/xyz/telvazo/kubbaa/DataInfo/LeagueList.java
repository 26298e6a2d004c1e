/*
 * Holder for one stored league as the leagues grid uses it. Every value, including the counts of
 * teams and games and the current matchday, is a String stored as given. Nothing is checked or
 * converted, and any field not set reads as null.
 */
package xyz.telvazo.kubbaa.DataInfo;

/**
 * One stored league as the leagues grid shows it.
 */
public class LeagueList {
    private String league;
    private String country;
    private String api;
    private String f_id;
    private String currentMatchday;
    private String teams;
    private String games;
    /**
     * id is a separate field from f_id. Both are plain strings, and this class does not check that
     * either is unique or present.
     */
    private String id;

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    /**
     * The current matchday comes back as the text that was set, so moving to the next matchday
     * means parsing it in the caller.
     */
    public String getCurrentMatchday() {
        return currentMatchday;
    }

    public void setCurrentMatchday(String currentMatchday) {
        this.currentMatchday = currentMatchday;
    }

    public String getTeams() {
        return teams;
    }

    public void setTeams(String teams) {
        this.teams = teams;
    }

    public String getGames() {
        return games;
    }

    public void setGames(String games) {
        this.games = games;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
