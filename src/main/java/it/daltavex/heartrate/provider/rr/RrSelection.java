package it.daltavex.heartrate.provider.rr;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import it.daltavex.heartrate.provider.base.AbstractSelection;

/**
 * Selection for the {@code rr} table.
 */
public class RrSelection extends AbstractSelection<RrSelection> {
    @Override
    public Uri uri() {
        // Ties every query built by this selection to the rr table's content URI.
        return RrColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns.
     * @param sortOrder       How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A {@code RrCursor} object, which is positioned before the first entry, or null.
     */
    public RrCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // ContentResolver.query may return null, for example when no provider answers the URI.
        // That null is passed on rather than wrapped, so callers must check it.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), sortOrder);
        if (cursor == null) return null;
        return new RrCursor(cursor);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns.
     * @return A {@code RrCursor} object, which is positioned before the first entry, or null.
     */
    public RrCursor query(ContentResolver contentResolver, String[] projection) {
        // A null sort order means the provider's default ordering.
        return query(contentResolver, projection, null);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@code RrCursor} object, which is positioned before the first entry, or null.
     */
    public RrCursor query(ContentResolver contentResolver) {
        // A null projection and a null sort order ask for all columns in the default order.
        return query(contentResolver, null, null);
    }


    /**
     * Filters on the row id.
     */
    public RrSelection id(long... value) {
        addEquals(RrColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * Varargs, so several ids can be given in one call. Each call returns this so filters chain.
     */
    public RrSelection sessionId(long... value) {
        addEquals(RrColumns.SESSION_ID, toObjectArray(value));
        return this;
    }

    /**
     * Negated form of sessionId, taking the same list of values.
     */
    public RrSelection sessionIdNot(long... value) {
        addNotEquals(RrColumns.SESSION_ID, toObjectArray(value));
        return this;
    }

    /**
     * Range filters take one value each. Gt and Lt are strict, while GtEq and LtEq include the
     * bound.
     */
    public RrSelection sessionIdGt(long value) {
        addGreaterThan(RrColumns.SESSION_ID, value);
        return this;
    }

    public RrSelection sessionIdGtEq(long value) {
        addGreaterThanOrEquals(RrColumns.SESSION_ID, value);
        return this;
    }

    public RrSelection sessionIdLt(long value) {
        addLessThan(RrColumns.SESSION_ID, value);
        return this;
    }

    public RrSelection sessionIdLtEq(long value) {
        addLessThanOrEquals(RrColumns.SESSION_ID, value);
        return this;
    }

    /**
     * Exact equality on doubles matches only the stored value bit for bit. Ranges via rrGtEq and
     * rrLtEq tolerate rounding.
     */
    public RrSelection rr(double... value) {
        addEquals(RrColumns.RR, toObjectArray(value));
        return this;
    }

    public RrSelection rrNot(double... value) {
        addNotEquals(RrColumns.RR, toObjectArray(value));
        return this;
    }

    public RrSelection rrGt(double value) {
        addGreaterThan(RrColumns.RR, value);
        return this;
    }

    public RrSelection rrGtEq(double value) {
        addGreaterThanOrEquals(RrColumns.RR, value);
        return this;
    }

    public RrSelection rrLt(double value) {
        addLessThan(RrColumns.RR, value);
        return this;
    }

    public RrSelection rrLtEq(double value) {
        addLessThanOrEquals(RrColumns.RR, value);
        return this;
    }

    /**
     * Time filters use int, the same width as putTime and getTime.
     */
    public RrSelection time(int... value) {
        addEquals(RrColumns.TIME, toObjectArray(value));
        return this;
    }

    public RrSelection timeNot(int... value) {
        addNotEquals(RrColumns.TIME, toObjectArray(value));
        return this;
    }

    public RrSelection timeGt(int value) {
        addGreaterThan(RrColumns.TIME, value);
        return this;
    }

    public RrSelection timeGtEq(int value) {
        addGreaterThanOrEquals(RrColumns.TIME, value);
        return this;
    }

    public RrSelection timeLt(int value) {
        addLessThan(RrColumns.TIME, value);
        return this;
    }

    public RrSelection timeLtEq(int value) {
        addLessThanOrEquals(RrColumns.TIME, value);
        return this;
    }

}
