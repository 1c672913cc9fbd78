/*
 * Names the session table, its content URI under the app's provider authority, and its column
 * names. It also gives a default order by row id and a projection that qualifies every column with
 * the table name and aliases the id as _id. hasColumns tells whether a projection refers to this
 * table: it is true for a null projection, and otherwise only when some entry equals one of the
 * bare names collected in ALL_COLUMNS.
 */
package it.daltavex.heartrate.provider.session;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashSet;
import java.util.Set;

public class SessionColumns implements BaseColumns {
    public static final String TABLE_NAME = "session";
    public static final Uri CONTENT_URI = Uri.parse("content://it.daltavex.heartrate.provider/" + TABLE_NAME);

    public static final String _ID = BaseColumns._ID;
    public static final String DATE = "date";

    public static final String DURATION = "duration";

    public static final String COHERENCE_MAX = "coherence_max";

    public static final String COHERENCE_AVERAGE = "coherence_average";

    public static final String BREATH_TIME = "breath_time";

    public static final String BREATH_NAME = "breath_name";

    public static final String BREATH_PERIODS = "breath_periods";

    public static final String DEFAULT_ORDER = TABLE_NAME + "." +_ID;

    public static final String[] FULL_PROJECTION = {
            TABLE_NAME + "." + _ID + " AS _id",
            TABLE_NAME + "." + DATE,
            TABLE_NAME + "." + DURATION,
            TABLE_NAME + "." + COHERENCE_MAX,
            TABLE_NAME + "." + COHERENCE_AVERAGE,
            TABLE_NAME + "." + BREATH_TIME,
            TABLE_NAME + "." + BREATH_NAME,
            TABLE_NAME + "." + BREATH_PERIODS,
    };

    private static final Set<String> ALL_COLUMNS = new HashSet<String>();

    static {
        ALL_COLUMNS.add(_ID);
        ALL_COLUMNS.add(DATE);
        ALL_COLUMNS.add(DURATION);
        ALL_COLUMNS.add(COHERENCE_MAX);
        ALL_COLUMNS.add(COHERENCE_AVERAGE);
        ALL_COLUMNS.add(BREATH_TIME);
        ALL_COLUMNS.add(BREATH_NAME);
        ALL_COLUMNS.add(BREATH_PERIODS);
    }

    public static boolean hasColumns(String[] projection) {
        if (projection == null) return true;
        for (String c : projection) {
            // Returns on the first match, so a projection that mixes this table's columns with
            // unknown names still passes.
            if (ALL_COLUMNS.contains(c)) return true;
        }
        return false;
    }
}
