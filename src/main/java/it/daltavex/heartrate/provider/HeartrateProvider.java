/*
 * Maps content URIs onto the three SQLite tables that HeartrateSQLiteOpenHelper opens. Each URI
 * matches to a code that gives both the table and whether a single row is meant. For a row URI,
 * selection and selectionArgs prepend an _id condition to the caller's own. Every write notifies
 * observers of the URI, and every query cursor watches the URI it was asked for.
 */
package it.daltavex.heartrate.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import it.daltavex.heartrate.provider.rr.RrColumns;
import it.daltavex.heartrate.provider.score.ScoreColumns;
import it.daltavex.heartrate.provider.session.SessionColumns;

/**
 * Serves the session, score and rr tables at content://it.daltavex.heartrate.provider/TABLE and
 * each row at TABLE/ID.
 */
public class HeartrateProvider extends ContentProvider {
    public static final String AUTHORITY = "it.daltavex.heartrate.provider";

    private static final String[] TABLES = {SessionColumns.TABLE_NAME, ScoreColumns.TABLE_NAME, RrColumns.TABLE_NAME};
    private static final String[][] FULL_PROJECTIONS = {SessionColumns.FULL_PROJECTION, ScoreColumns.FULL_PROJECTION, RrColumns.FULL_PROJECTION};
    private static final String[] DEFAULT_ORDERS = {SessionColumns.DEFAULT_ORDER, ScoreColumns.DEFAULT_ORDER, RrColumns.DEFAULT_ORDER};

    /** Match codes: 2 * table index for the table, plus 1 for one of its rows. */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            URI_MATCHER.addURI(AUTHORITY, TABLES[i], 2 * i);
            // "#" matches only a numeric segment, so a URI such as "rr/abc" throws in match.
            URI_MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private HeartrateSQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new HeartrateSQLiteOpenHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
        return code;
    }

    /** For a row URI, adds the row's id to the caller's selection, as the first argument. */
    private static String selection(int code, String selection) {
        if (code % 2 == 0) return selection;
        String byId = TABLES[code / 2] + "." + BaseColumns._ID + "=?";
        // For "score/7" with selection "time>?", this gives "score._id=? AND (time>?)".
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    private static String[] selectionArgs(Uri uri, int code, String[] selectionArgs) {
        if (code % 2 == 0) return selectionArgs;
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id goes first because the _id placeholder comes first in the clause; args ["10"]
        // become ["7", "10"].
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // Gives the standard list or item MIME type followed by the table name.
        return (code % 2 == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + TABLES[code / 2];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        // insertOrThrow throws on failure instead of returning -1; the table comes from the URI
        // even when a row URI is given.
        long id = mHelper.getWritableDatabase().insertOrThrow(TABLES[code / 2], null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        // A null projection or sort order falls back to the table's full column list and default
        // order.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLES[code / 2],
                projection == null ? FULL_PROJECTIONS[code / 2] : projection,
                selection(code, selection), selectionArgs(uri, code, selectionArgs), null, null,
                sortOrder == null ? DEFAULT_ORDERS[code / 2] : sortOrder);
        // Notifications on this URI, such as the ones insert sends, tell the cursor's users to
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().update(TABLES[code / 2], values, selection(code, selection), selectionArgs(uri, code, selectionArgs));
        // Observers are notified only when rows actually changed.
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().delete(TABLES[code / 2], selection(code, selection), selectionArgs(uri, code, selectionArgs));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
