/*
 * Collects values for session rows in the inherited mContentValues, one setter per column, and
 * applies them with update through the table's content URI. Each setter returns this so calls can
 * be chained. The date setters store epoch milliseconds, so putDate(Date) and putDate(long) write
 * the same kind of value. The Date, name and periods setters reject null with
 * IllegalArgumentException before anything is stored.
 */
package it.daltavex.heartrate.provider.session;

import android.content.ContentResolver;
import android.net.Uri;

import it.daltavex.heartrate.provider.base.AbstractContentValues;

import java.util.Date;

/**
 * Content values wrapper for the {@code session} table.
 */
public class SessionContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return SessionColumns.CONTENT_URI;
    }


    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where The selection to use (can be {@code null}).
     */
    public int update(ContentResolver contentResolver, SessionSelection where) {
        // A null selection sends null for both the selection and its arguments, so no row filter
        // is passed to the provider; the result is the count that ContentResolver.update returns.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    public SessionContentValues putDate(Date value){
        if (value == null) throw new IllegalArgumentException("value for date must not be null");
        // getTime gives milliseconds since the epoch; for example, a Date one second after the
        // epoch stores 1000.
        mContentValues.put(SessionColumns.DATE, value.getTime());
        return this;
    }

    public SessionContentValues putDate(long value){
        mContentValues.put(SessionColumns.DATE, value);
        return this;
    }

    public SessionContentValues putDuration(int value){
        mContentValues.put(SessionColumns.DURATION, value);
        return this;
    }


    public SessionContentValues putCoherenceMax(int value){
        mContentValues.put(SessionColumns.COHERENCE_MAX, value);
        return this;
    }


    public SessionContentValues putCoherenceAverage(int value){
        mContentValues.put(SessionColumns.COHERENCE_AVERAGE, value);
        return this;
    }


    public SessionContentValues putBreathTime(int value){
        mContentValues.put(SessionColumns.BREATH_TIME, value);
        return this;
    }


    public SessionContentValues putBreathName(String value){
        if (value == null) throw new IllegalArgumentException("value for breathName must not be null");
        mContentValues.put(SessionColumns.BREATH_NAME, value);
        return this;
    }


    public SessionContentValues putBreathPeriods(String value){
        if (value == null) throw new IllegalArgumentException("value for breathPeriods must not be null");
        mContentValues.put(SessionColumns.BREATH_PERIODS, value);
        return this;
    }

}
