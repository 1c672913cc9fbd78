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
        return getLongOrNull(ScoreColumns.SESSION_ID);
    }

    /**
     * Get the {@code score} value.
     */
    public double getScore() {
        return getDoubleOrNull(ScoreColumns.SCORE);
    }

    /**
     * Get the {@code time} value.
     */
    public int getTime() {
        return getIntegerOrNull(ScoreColumns.TIME);
    }
}
