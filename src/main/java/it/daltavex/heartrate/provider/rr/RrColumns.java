/*
 * Names the rr table, its content URI and its four columns. It also gives a default sort by row id
 * and a projection that prefixes every column with the table name.
 */
package it.daltavex.heartrate.provider.rr;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

/**
 * Columns for the {@code rr} table.
 */
public class RrColumns implements BaseColumns {
    public static final String TABLE_NAME = "rr";
    public static final Uri CONTENT_URI = Uri.parse("content://it.daltavex.heartrate.provider/rr");

    /**
     * Primary key.
     */
    public static final String _ID = BaseColumns._ID;

    public static final String SESSION_ID = "session_id";

    public static final String RR = "rr";

    public static final String TIME = "time";

    public static final String DEFAULT_ORDER = TABLE_NAME + "." + _ID;

    /**
     * Aliases rr._id back to plain _id so result rows keep the standard id column name.
     */
    public static final String[] FULL_PROJECTION=new String[]{
    "rr._id AS _id",
    "rr.session_id",
    "rr.rr",
    "rr.time",
    };

    /**
     * A null projection means all columns, so it returns true. Otherwise one bare known name is
     * enough: {"time","x"} gives true and {"x"} gives false. A prefixed name such as "rr.time" is
     * not in the set.
     */
    public static boolean hasColumns(String[] projection) {
        if (projection == null) return true;
        for (String c : projection) {
            if (ALL_COLUMNS.contains(c)) return true;
        }
        return false;
    }

    private static final Set<String> ALL_COLUMNS = new HashSet<String>();

    static {
        ALL_COLUMNS.add(_ID);
        ALL_COLUMNS.add(SESSION_ID);
        ALL_COLUMNS.add(RR);
        ALL_COLUMNS.add(TIME);
    }

}
