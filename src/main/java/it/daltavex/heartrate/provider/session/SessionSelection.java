package it.daltavex.heartrate.provider.session;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import it.daltavex.heartrate.provider.base.AbstractSelection;

import java.util.Date;

/**
 * Selection for the {@code session} table.
 */
public class SessionSelection extends AbstractSelection<SessionSelection> {
    /**
     * All queries built from this selection target the session content URI.
     */
    @Override
    public Uri uri() {
        return SessionColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @param sortOrder       How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A {@code SessionCursor} object, which is positioned before the first entry, or null.
     */
    public SessionCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // The WHERE clause and its bound arguments come from the conditions added so far through
        // the methods below.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), sortOrder);
        // The resolver can return null, for example when the provider is unavailable. That null is
        // passed on unwrapped.
        if (cursor == null) return null;
        // The caller owns the returned cursor and must close it.
        return new SessionCursor(cursor);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns, which is inefficient.
     * @return A {@code SessionCursor} object, which is positioned before the first entry, or null.
     */
    public SessionCursor query(ContentResolver contentResolver, String[] projection) {
        // A null sort order leaves ordering to the provider's default.
        return query(contentResolver, projection, null);
    }


    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@code SessionCursor} object, which is positioned before the first entry, or null.
     */
    public SessionCursor query(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }


    /**
     * Each call adds one more condition and returns this, so conditions chain. Primitive arrays
     * are boxed by toObjectArray because an int[] or long[] cannot be passed as Object[].
     */
    public SessionSelection id(long... value) {
        addEquals(SessionColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * Date[] is already an object array, so it is passed without conversion. The Date and long
     * overloads mirror the two putDate forms.
     */
    public SessionSelection date(Date... value) {
        addEquals(SessionColumns.DATE, value);
        return this;
    }

    public SessionSelection dateNot(Date... value) {
        addNotEquals(SessionColumns.DATE, value);
        return this;
    }

    public SessionSelection date(long... value) {
        addEquals(SessionColumns.DATE, toObjectArray(value));
        return this;
    }

    /**
     * After and Before are strict comparisons. The Eq variants include the boundary value.
     */
    public SessionSelection dateAfter(Date value) {
        addGreaterThan(SessionColumns.DATE, value);
        return this;
    }

    public SessionSelection dateAfterEq(Date value) {
        addGreaterThanOrEquals(SessionColumns.DATE, value);
        return this;
    }

    public SessionSelection dateBefore(Date value) {
        addLessThan(SessionColumns.DATE, value);
        return this;
    }

    public SessionSelection dateBeforeEq(Date value) {
        addLessThanOrEquals(SessionColumns.DATE, value);
        return this;
    }

    public SessionSelection duration(int... value) {
        addEquals(SessionColumns.DURATION, toObjectArray(value));
        return this;
    }

    public SessionSelection durationNot(int... value) {
        addNotEquals(SessionColumns.DURATION, toObjectArray(value));
        return this;
    }

    /**
     * Gt and Lt exclude the given value; GtEq and LtEq include it. The same pattern holds for
     * every numeric column below.
     */
    public SessionSelection durationGt(int value) {
        addGreaterThan(SessionColumns.DURATION, value);
        return this;
    }

    public SessionSelection durationGtEq(int value) {
        addGreaterThanOrEquals(SessionColumns.DURATION, value);
        return this;
    }

    public SessionSelection durationLt(int value) {
        addLessThan(SessionColumns.DURATION, value);
        return this;
    }

    public SessionSelection durationLtEq(int value) {
        addLessThanOrEquals(SessionColumns.DURATION, value);
        return this;
    }

    public SessionSelection coherenceMax(int... value) {
        addEquals(SessionColumns.COHERENCE_MAX, toObjectArray(value));
        return this;
    }

    public SessionSelection coherenceMaxNot(int... value) {
        addNotEquals(SessionColumns.COHERENCE_MAX, toObjectArray(value));
        return this;
    }

    public SessionSelection coherenceMaxGt(int value) {
        addGreaterThan(SessionColumns.COHERENCE_MAX, value);
        return this;
    }

    public SessionSelection coherenceMaxGtEq(int value) {
        addGreaterThanOrEquals(SessionColumns.COHERENCE_MAX, value);
        return this;
    }

    public SessionSelection coherenceMaxLt(int value) {
        addLessThan(SessionColumns.COHERENCE_MAX, value);
        return this;
    }

    public SessionSelection coherenceMaxLtEq(int value) {
        addLessThanOrEquals(SessionColumns.COHERENCE_MAX, value);
        return this;
    }

    public SessionSelection coherenceAverage(int... value) {
        addEquals(SessionColumns.COHERENCE_AVERAGE, toObjectArray(value));
        return this;
    }

    public SessionSelection coherenceAverageNot(int... value) {
        addNotEquals(SessionColumns.COHERENCE_AVERAGE, toObjectArray(value));
        return this;
    }

    public SessionSelection coherenceAverageGt(int value) {
        addGreaterThan(SessionColumns.COHERENCE_AVERAGE, value);
        return this;
    }

    public SessionSelection coherenceAverageGtEq(int value) {
        addGreaterThanOrEquals(SessionColumns.COHERENCE_AVERAGE, value);
        return this;
    }

    public SessionSelection coherenceAverageLt(int value) {
        addLessThan(SessionColumns.COHERENCE_AVERAGE, value);
        return this;
    }

    public SessionSelection coherenceAverageLtEq(int value) {
        addLessThanOrEquals(SessionColumns.COHERENCE_AVERAGE, value);
        return this;
    }

    public SessionSelection breathTime(int... value) {
        addEquals(SessionColumns.BREATH_TIME, toObjectArray(value));
        return this;
    }

    public SessionSelection breathTimeNot(int... value) {
        addNotEquals(SessionColumns.BREATH_TIME, toObjectArray(value));
        return this;
    }

    public SessionSelection breathTimeGt(int value) {
        addGreaterThan(SessionColumns.BREATH_TIME, value);
        return this;
    }

    public SessionSelection breathTimeGtEq(int value) {
        addGreaterThanOrEquals(SessionColumns.BREATH_TIME, value);
        return this;
    }

    public SessionSelection breathTimeLt(int value) {
        addLessThan(SessionColumns.BREATH_TIME, value);
        return this;
    }

    public SessionSelection breathTimeLtEq(int value) {
        addLessThanOrEquals(SessionColumns.BREATH_TIME, value);
        return this;
    }

    public SessionSelection breathName(String... value) {
        addEquals(SessionColumns.BREATH_NAME, value);
        return this;
    }

    public SessionSelection breathNameNot(String... value) {
        addNotEquals(SessionColumns.BREATH_NAME, value);
        return this;
    }

    /**
     * Values are handed to addLike as given.
     */
    public SessionSelection breathNameLike(String... value) {
        addLike(SessionColumns.BREATH_NAME, value);
        return this;
    }

    public SessionSelection breathPeriods(String... value) {
        addEquals(SessionColumns.BREATH_PERIODS, value);
        return this;
    }

    public SessionSelection breathPeriodsNot(String... value) {
        addNotEquals(SessionColumns.BREATH_PERIODS, value);
        return this;
    }

    public SessionSelection breathPeriodsLike(String... value) {
        addLike(SessionColumns.BREATH_PERIODS, value);
        return this;
    }
}
