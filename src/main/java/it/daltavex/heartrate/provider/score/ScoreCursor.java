package it.daltavex.heartrate.provider.score;

import android.database.Cursor;

import it.daltavex.heartrate.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code score} table.
 */
public class ScoreCursor extends AbstractCursor {
    /**
     * Wraps the cursor from ScoreSelection.query, which never wraps a null cursor.
     */
    public ScoreCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@code session_id} value.
     */
    public long getSessionId() {
        // Reads from the row the cursor is currently on, so move it to a row first.
        Long res = getLongOrNull(ScoreColumns.SESSION_ID);
        return res;
    }

    /**
     * Get the {@code score} value.
     */
    public double getScore() {
        Double res = getDoubleOrNull(ScoreColumns.SCORE);
        return res;
    }

    /**
     * Get the {@code time} value.
     */
    public int getTime() {
        Integer res = getIntegerOrNull(ScoreColumns.TIME);
        return res;
    }
}
