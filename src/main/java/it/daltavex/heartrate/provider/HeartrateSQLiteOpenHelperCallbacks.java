/*
 * Holds the hooks run before and after the database is created, when it opens and when it upgrades
 * between schema versions. Every hook body is empty, so each call currently changes nothing.
 */
package it.daltavex.heartrate.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Hooks called around creating, opening and upgrading the database.
 */
public class HeartrateSQLiteOpenHelperCallbacks {

    private static final String TAG = HeartrateSQLiteOpenHelperCallbacks.class.getSimpleName();

    public void onPreCreate(Context context, SQLiteDatabase dataBase) {
    }

    public void onPostCreate(Context context, SQLiteDatabase dataBase) {
    }


    public void onOpen(Context context, SQLiteDatabase dataBase) {
    }

    /**
     * Gets the old and new schema versions, but with an empty body no table or row is altered on
     * upgrade.
     */
    public void onUpgrade(Context context, SQLiteDatabase dataBase, int oldVersion, int newVersion) {
    }


}
