package it.daltavex.heartrate.provider.rr;

import android.database.Cursor;

import it.daltavex.heartrate.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code rr} table.
 */
public class RrCursor extends AbstractCursor  {
    /**
     * Wraps the cursor from RrSelection.query, which never wraps a null cursor.
     */
    public RrCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@code session_id} value.
     */
    public long getSessionId() {
        // Reads from the row the cursor is currently on, so move it to a row first.
        Long res = getLongOrNull(RrColumns.SESSION_ID);
        return res;
    }

    /**
     * Get the {@code rr} value.
     */
    public double getRr() {
        Double res = getDoubleOrNull(RrColumns.RR);
        return res;
    }

    /**
     * Get the {@code time} value.
     */
    public int getTime() {
        Integer res = getIntegerOrNull(RrColumns.TIME);
        return res;
    }
}
