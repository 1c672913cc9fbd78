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
        return getLongOrNull(RrColumns.SESSION_ID);
    }

    /**
     * Get the {@code rr} value.
     */
    public double getRr() {
        return getDoubleOrNull(RrColumns.RR);
    }

    /**
     * Get the {@code time} value.
     */
    public int getTime() {
        return getIntegerOrNull(RrColumns.TIME);
    }
}
