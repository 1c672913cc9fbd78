/*
 * Wraps a cursor so that subclasses read columns by name. Each name's index is looked up once per
 * cursor and cached. The OrNull getters check isNull first, so a null column comes back as null
 * rather than 0.
 */
package it.daltavex.heartrate.provider.base;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;
import java.util.HashMap;

/**
 * Cursor whose getters read a column by name and give null for a null column.
 */
public abstract class AbstractCursor extends CursorWrapper {
    /**
     * Belongs to this cursor only, because column indexes depend on the projection of the query.
     */
    private final HashMap<String, Integer> mColumnIndexes = new HashMap<String, Integer>();

    public AbstractCursor(Cursor cursor) {
        super(cursor);
    }

    public int getCachedColumnIndexOrThrow(String colName) {
        Integer index = mColumnIndexes.get(colName);
        if (index == null) {
            // The first lookup asks the cursor and throws IllegalArgumentException for an unknown
            // column; later lookups come from the map.
            index = getColumnIndexOrThrow(colName);
            mColumnIndexes.put(colName, index);
        }
        return index;
    }

    public Integer getIntegerOrNull(String colName) {
        int index = getCachedColumnIndexOrThrow(colName);
        // Checking isNull first tells a null column apart from a stored 0.
        return isNull(index) ? null : getInt(index);
    }

    public Long getLongOrNull(String colName) {
        int index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getLong(index);
    }

    public Double getDoubleOrNull(String colName) {
        int index = getCachedColumnIndexOrThrow(colName);
        return isNull(index) ? null : getDouble(index);
    }

    /**
     * Reads a date stored as epoch milliseconds.
     */
    public Date getDate(String colName) {
        Long millis = getLongOrNull(colName);
        // A null column gives a null Date rather than the epoch.
        return millis == null ? null : new Date(millis);
    }
}
