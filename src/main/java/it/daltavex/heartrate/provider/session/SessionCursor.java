package it.daltavex.heartrate.provider.session;

import android.database.Cursor;

import it.daltavex.heartrate.provider.base.AbstractCursor;

import java.util.Date;

/**
 * Cursor wrapper for the {@code session} table.
 */
public class SessionCursor extends AbstractCursor {
    public SessionCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Get the {@code date} value.
     */
    public Date getDate() {
        // Each getter reads the current row, so the cursor must be positioned on one.
        return getDate(SessionColumns.DATE);
    }

    /**
     * Get the {@code duration} value.
     */
    public int getDuration() {
        return getIntegerOrNull(SessionColumns.DURATION);
    }

    /**
     * Get the {@code coherence_max} value.
     */
    public int getCoherenceMax() {
        return getIntegerOrNull(SessionColumns.COHERENCE_MAX);
    }

    /**
     * Get the {@code coherence_average} value.
     */
    public int getCoherenceAverage() {
        return getIntegerOrNull(SessionColumns.COHERENCE_AVERAGE);
    }

    /**
     * Get the {@code breath_time} value.
     */
    public int getBreathTime() {
        return getIntegerOrNull(SessionColumns.BREATH_TIME);
    }

    /**
     * Get the {@code breath_name} value.
     */
    public String getBreathName() {
        // The index is looked up by column name, so the column must be in the projection used for
        // the query.
        return getString(getCachedColumnIndexOrThrow(SessionColumns.BREATH_NAME));
    }

    /**
     * Get the {@code breath_periods} value.
     */
    public String getBreathPeriods() {
        return getString(getCachedColumnIndexOrThrow(SessionColumns.BREATH_PERIODS));
    }
}
