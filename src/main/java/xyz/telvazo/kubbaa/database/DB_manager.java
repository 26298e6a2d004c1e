/*
 * Stores news items and football leagues in one SQLite database and exposes query, insert and
 * update methods over its two tables. A caller builds it with a Context and must call open()
 * first: that creates or upgrades the schema through the inner helper and sets the writable handle
 * that every query and write method uses, while close() releases it. Cursor-returning methods hand
 * their cursors to the caller to close, but the two List methods close their own. News rows start
 * unviewed and are marked read by row id, and league rows are looked up by name and updated by
 * f_id.
 */
package xyz.telvazo.kubbaa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DB_manager {
    /**
     * Column names that must match the CREATE TABLE strings below, since every projection and
     * WHERE clause is built from these constants.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_IMG = "img";
    public static final String KEY_F_ID = "f_id";
    public static final String KEY_HEADER = "header";
    public static final String KEY_TEXT = "text";
    public static final String KEY_NEWS_DATE = "action_date";
    public static final String KEY_LANG = "lang";
    public static final String KEY_VIEWED = "viewed";
    public static final String KEY_CAT = "category";
    public static final String KEY_YEAR = "year";
    public static final String KEY_MATCH = "current_matchplay";
    public static final String KEY_TEAMS = "teams";
    public static final String KEY_GAMES = "games";
    public static final String KEY_LAST_TIME = "last_table_update";
    public static final String KEY_LG_API = "api";
    public static final String KEY_LEAGUE = "league";
    public static final String KEY_LG_COUNTRY = "country";
    public static final String KEY_INFO = "info";

    private static final String TAG = "com.sporteth.sporteth";

    /**
     * Both handles stay null until open() runs, so calling close() or any query before open()
     * throws a NullPointerException.
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    Context ctx;

    private static final String DATABASE_NAME = "sporteth";
    private static final String ODUU_TABLE = "oduulee";
    private static final String LG_TABLE = "leagues";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops both tables and
     * loses every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Because f_id is UNIQUE, inserting a news item whose f_id is already stored fails, and
     * newOduu returns false.
     */
    private static final String CREATE_ODUU_TABLE =
            "CREATE TABLE oduulee (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, f_id TEXT UNIQUE, header TEXT, text TEXT, img TEXT, action_date TEXT, lang TEXT, viewed TEXT, category TEXT)";
    /**
     * The f_id, api and league columns are each UNIQUE, so newLeague rejects a second league that
     * repeats any one of them.
     */
    private static final String CREATE_LEAGUES =
            "CREATE TABLE leagues (_id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, f_id TEXT UNIQUE, api TEXT UNIQUE, league TEXT UNIQUE, current_matchplay TEXT,teams TEXT, games TEXT, country TEXT, last_table_update TEXT)";
    private final Context mCtx;

    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_ODUU_TABLE);
            db.execSQL(CREATE_LEAGUES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Both tables are dropped whatever the old and new versions are, so an upgrade
            // recreates an empty schema.
            db.execSQL("DROP TABLE IF EXISTS oduulee");
            db.execSQL("DROP TABLE IF EXISTS leagues");

            onCreate(db);
        }
    }

    public DB_manager(Context ctx)
    {
        this.mCtx = ctx;
    }

    public DB_manager open() throws SQLException
    {
        mDbHelper = new DatabaseHelper(mCtx);
        // The first call on a device runs onCreate. If the file cannot be opened, this throws
        // instead of returning.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        mDbHelper.close();
    }

    public Cursor fetchAllOduu()
    {
        // Rows come newest first, because AUTOINCREMENT ids rise in insert order. The cursor is
        // not moved, so the caller starts reading with moveToNext.
        Cursor mCursor = mDb.query(ODUU_TABLE, new String[] {KEY_ROWID, KEY_F_ID,
                        KEY_HEADER, KEY_TEXT, KEY_IMG,
                        KEY_NEWS_DATE, KEY_LANG, KEY_VIEWED, KEY_CAT},
                null, null, null, null, KEY_ROWID + " DESC");

        return mCursor;
    }

    public Cursor fetchFirstOduu()
    {
        // This is the same ordering capped at ten rows, which makes it the first page before
        // fetchFromLastOduu is used.
        Cursor mCursor = mDb.query(ODUU_TABLE, new String[] {KEY_ROWID, KEY_F_ID,
                        KEY_HEADER, KEY_TEXT, KEY_IMG,
                        KEY_NEWS_DATE, KEY_LANG, KEY_VIEWED, KEY_CAT},
                null, null, null, null, KEY_ROWID + " DESC", "10");

        return mCursor;
    }

    public long getOduuCount() {
        long cnt  = DatabaseUtils.queryNumEntries(mDb, ODUU_TABLE);
        return cnt;
    }

    public Cursor fetchFromLastOduu(long lastId)
    {
        // Pages backwards: up to ten rows with id at or below lastId, newest first. With ids 1 to
        // 25 and lastId 15, it returns 15 down to 6. The bound is inclusive, so to continue after
        // a page ending at id 16, pass 15.
        Cursor mCursor = mDb.query(ODUU_TABLE, new String[] {KEY_ROWID, KEY_F_ID,
                        KEY_HEADER, KEY_TEXT, KEY_IMG,
                        KEY_NEWS_DATE, KEY_LANG, KEY_VIEWED, KEY_CAT},
                KEY_ROWID + "<=" + lastId, null, null, null, KEY_ROWID + " DESC", "10");

        // The cursor is placed on its first row. On an empty result moveToFirst returns false, and
        // the cursor is still returned.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchOduu(long rowId) throws SQLException
    {
        // Since _id is the primary key, this yields at most one row.
        Cursor mCursor = mDb.query(true, ODUU_TABLE, new String[]{KEY_ROWID, KEY_F_ID,
                        KEY_HEADER, KEY_TEXT, KEY_IMG,
                        KEY_NEWS_DATE, KEY_LANG, KEY_VIEWED, KEY_CAT},
                KEY_ROWID + "=" + rowId, null, null, null,
                null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public boolean newOduu(String f_id, String header, String text, String img, String news_date, String cat, String oduuLang)
    {
        ContentValues insertValues = new ContentValues();

        insertValues.put(KEY_F_ID, f_id);
        insertValues.put(KEY_HEADER, header);
        insertValues.put(KEY_TEXT, text);
        insertValues.put(KEY_IMG, img);
        insertValues.put(KEY_NEWS_DATE, news_date);
        // Viewed is stored as the text "0" for a new item, and updateReadOduu changes it to "1".
        insertValues.put(KEY_VIEWED, "0");
        insertValues.put(KEY_LANG, oduuLang);
        insertValues.put(KEY_CAT, cat);

        // insert returns -1 when the row cannot be written, for example on a duplicate f_id, and
        // that becomes false here.
        return  mDb.insert(ODUU_TABLE, null, insertValues) != -1;
    }

    public boolean updateReadOduu(long rowId)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_VIEWED, "1");

        // Returns false when no row has this id.
        return mDb.update(ODUU_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public Cursor fetchLgCodeId(String league)
    {
        // In this projection the league name sits at index 2 and api at index 3, the reverse of
        // fetchAllLeagues, so callers reading by index must follow this layout.
        Cursor mCursor = mDb.query(LG_TABLE, new String[] {KEY_ROWID, KEY_F_ID,
                        KEY_LEAGUE, KEY_LG_API, KEY_LG_COUNTRY,
                        KEY_MATCH, KEY_TEAMS, KEY_GAMES, KEY_LAST_TIME},
                KEY_LEAGUE + "=?", new String[] {String.valueOf(league)}, null, null,
                null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchAllLeagues()
    {
        // Here the league name is at index 3, which getAllLeaguesNames relies on.
        Cursor mCursor = mDb.query(LG_TABLE, new String[] {KEY_ROWID, KEY_F_ID, KEY_LG_API,
                        KEY_LEAGUE, KEY_MATCH, KEY_TEAMS, KEY_GAMES, KEY_LG_COUNTRY, KEY_LAST_TIME},
                null, null, null, null, KEY_ROWID + " ASC");

        return mCursor;
    }

    /**
     * The last_table_update column is not set here, so a new league starts with it null.
     */
    public boolean newLeague(String  f_id, String api, String league, String current_matchplay, String teams, String games, String country)
    {
        ContentValues insertValues = new ContentValues();

        insertValues.put(KEY_F_ID, f_id);
        insertValues.put(KEY_LG_API, api);
        insertValues.put(KEY_LEAGUE, league);
        insertValues.put(KEY_MATCH, current_matchplay);
        insertValues.put(KEY_TEAMS, teams);
        insertValues.put(KEY_GAMES, games);
        insertValues.put(KEY_LG_COUNTRY, country);

        return  mDb.insert(LG_TABLE, null, insertValues) != -1;
    }

    public Cursor fetchLeagueName(String name) throws SQLException
    {
        // This is the same name lookup as fetchLgCodeId, but its columns are in the
        // fetchAllLeagues order.
        Cursor mCursor = mDb.query(true, LG_TABLE, new String[]{KEY_ROWID, KEY_F_ID,
                        KEY_LG_API, KEY_LEAGUE, KEY_MATCH,
                        KEY_TEAMS, KEY_GAMES, KEY_LG_COUNTRY, KEY_LAST_TIME},
                KEY_LEAGUE + "=?", new String[] {String.valueOf(name)}, null, null,
                null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public List<String> getAllLeaguesNames()
    {
        List<String> lgNames = new ArrayList<>();

        Cursor mCursor = mDb.query(LG_TABLE, new String[] {KEY_ROWID, KEY_F_ID, KEY_LG_API,
                        KEY_LEAGUE, KEY_MATCH, KEY_TEAMS, KEY_GAMES, KEY_LG_COUNTRY, KEY_LAST_TIME},
                null, null, null, null, KEY_ROWID + " ASC");
        if (mCursor != null) {
            while (mCursor.moveToNext()) {
                // Index 3 is KEY_LEAGUE in this projection, so reordering the projection changes
                // which value is collected.
                String lgName = mCursor.getString(3);
                lgNames.add(lgName);
            }
            mCursor.close();
        }
        return lgNames;
    }

    public boolean updateLgMatchday(String id, String match_day)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_MATCH, match_day);

        // Rows are matched on f_id, not _id. The method returns false when no league has that
        // f_id.
        return mDb.update(LG_TABLE, args, KEY_F_ID + "=?", new String[] {String.valueOf(id)}) > 0;
    }

    public List<String> getLeagueMatchdays(String name)
    {
        List<String> lgMatches = new ArrayList<>();

        // The league name is UNIQUE, so at most one row matches.
        Cursor mCursor = mDb.query(LG_TABLE, new String[] {KEY_F_ID,
                        KEY_TEAMS, KEY_GAMES},
                KEY_LEAGUE + "=?", new String[] {String.valueOf(name)}, null, null, KEY_ROWID + " ASC");
        if (mCursor != null) {
            mCursor.moveToFirst();
            // This requires a league with that name to exist and its teams value to be a decimal
            // integer string. Otherwise getString or parseInt throws.
            int teams = Integer.parseInt(mCursor.getString(1));
            // every team plays each other twice
            int totalMatchDay = (teams-1)*2;
            for (int i=1; i<=totalMatchDay; i++)
            {
                lgMatches.add(String.valueOf(i));
            }
            mCursor.close();
        }
        return lgMatches;
    }
}
