/*
 * Creates and opens the heartrate.db database with its session, score and rr tables. onCreate runs
 * the callbacks' pre-create hook, the three CREATE statements and the post-create hook, in that
 * order. onOpen and onUpgrade simply pass the database to HeartrateSQLiteOpenHelperCallbacks,
 * which does the upgrade work.
 */
package it.daltavex.heartrate.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.daltavex.heartrate.provider.rr.RrColumns;
import it.daltavex.heartrate.provider.score.ScoreColumns;
import it.daltavex.heartrate.provider.session.SessionColumns;

/**
 * Creates the session, score and rr tables, and calls each HeartrateSQLiteOpenHelperCallbacks
 * hook at its moment.
 */
public class HeartrateSQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_FILE_NAME = "heartrate.db";
    /**
     * onUpgrade runs only when this number is raised above the version stored in an existing
     * database.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * IF NOT EXISTS means that running a statement on a database that already has the table does
     * nothing.
     */
    static final String SQL_CREATE_TABLE_SESSION = "CREATE TABLE IF NOT EXISTS "
            + SessionColumns.TABLE_NAME + " ( "
            + SessionColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SessionColumns.DATE + " INTEGER, "
            + SessionColumns.DURATION + " INTEGER, "
            + SessionColumns.COHERENCE_MAX + " INTEGER, "
            + SessionColumns.COHERENCE_AVERAGE + " INTEGER, "
            + SessionColumns.BREATH_TIME + " INTEGER, "
            + SessionColumns.BREATH_NAME + " TEXT, "
            + SessionColumns.BREATH_PERIODS + " TEXT )";

    static final String SQL_CREATE_TABLE_SCORE = "CREATE TABLE IF NOT EXISTS "
            + ScoreColumns.TABLE_NAME + " ( "
            + ScoreColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ScoreColumns.SESSION_ID + " INTEGER, "
            + ScoreColumns.SCORE + " REAL, "
            + ScoreColumns.TIME + " INTEGER )";

    static final String SQL_CREATE_TABLE_RR = "CREATE TABLE IF NOT EXISTS "
            + RrColumns.TABLE_NAME + " ( "
            + RrColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RrColumns.SESSION_ID + " INTEGER, "
            + RrColumns.RR + " REAL, "
            + RrColumns.TIME + " INTEGER )";

    /**
     * Kept so each callback hook receives the context.
     */
    private final Context mContext;
    private final HeartrateSQLiteOpenHelperCallbacks mOpenHelperCallbacks = new HeartrateSQLiteOpenHelperCallbacks();

    public HeartrateSQLiteOpenHelper(Context context) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mOpenHelperCallbacks.onPreCreate(mContext, db);
        db.execSQL(SQL_CREATE_TABLE_SESSION);
        db.execSQL(SQL_CREATE_TABLE_SCORE);
        db.execSQL(SQL_CREATE_TABLE_RR);
        mOpenHelperCallbacks.onPostCreate(mContext, db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // The superclass runs first, so the callback sees the database after the standard open
        // steps.
        super.onOpen(db);
        mOpenHelperCallbacks.onOpen(mContext, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mOpenHelperCallbacks.onUpgrade(mContext, db, oldVersion, newVersion);
    }
}
