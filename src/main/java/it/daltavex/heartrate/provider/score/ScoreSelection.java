package it.daltavex.heartrate.provider.score;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import it.daltavex.heartrate.provider.base.AbstractSelection;

/**
 * Selection for the {@code score} table.
 */
public class ScoreSelection extends AbstractSelection<ScoreSelection> {
    @Override
    public Uri uri() {
        // Ties every query built by this selection to the score table's content URI.
        return ScoreColumns.CONTENT_URI;
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns.
     * @param sortOrder       How to order the rows, formatted as an SQL ORDER BY clause (excluding the ORDER BY itself). Passing null will use the default sort order, which may be unordered.
     * @return A {@code ScoreCursor} object, which is positioned before the first entry, or null.
     */
    public ScoreCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        // ContentResolver.query may return null, for example when no provider answers the URI.
        // That null is passed on rather than wrapped, so callers must check it.
        Cursor cursor = contentResolver.query(uri(), projection, sel(), args(), sortOrder);
        if (cursor == null) return null;
        return new ScoreCursor(cursor);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @param projection      A list of which columns to return. Passing null will return all columns.
     * @return A {@code ScoreCursor} object, which is positioned before the first entry, or null.
     */
    public ScoreCursor query(ContentResolver contentResolver, String[] projection) {
        // A null sort order means the provider's default ordering.
        return query(contentResolver, projection, null);
    }

    /**
     * Query the given content resolver using this selection.
     *
     * @param contentResolver The content resolver to query.
     * @return A {@code ScoreCursor} object, which is positioned before the first entry, or null.
     */
    public ScoreCursor query(ContentResolver contentResolver) {
        // A null projection and a null sort order ask for all columns in the default order.
        return query(contentResolver, null, null);
    }


    /**
     * Filters on the row id.
     */
    public ScoreSelection id(long... value) {
        addEquals(ScoreColumns._ID, toObjectArray(value));
        return this;
    }

    /**
     * Varargs, so several ids can be given in one call. Each call returns this so filters chain.
     */
    public ScoreSelection sessionId(long... value) {
        addEquals(ScoreColumns.SESSION_ID, toObjectArray(value));
        return this;
    }

    /**
     * Negated form of sessionId, taking the same list of values.
     */
    public ScoreSelection sessionIdNot(long... value) {
        addNotEquals(ScoreColumns.SESSION_ID, toObjectArray(value));
        return this;
    }

    /**
     * Range filters take one value each. Gt and Lt are strict, while GtEq and LtEq include the
     * bound.
     */
    public ScoreSelection sessionIdGt(long value) {
        addGreaterThan(ScoreColumns.SESSION_ID, value);
        return this;
    }

    public ScoreSelection sessionIdGtEq(long value) {
        addGreaterThanOrEquals(ScoreColumns.SESSION_ID, value);
        return this;
    }

    public ScoreSelection sessionIdLt(long value) {
        addLessThan(ScoreColumns.SESSION_ID, value);
        return this;
    }

    public ScoreSelection sessionIdLtEq(long value) {
        addLessThanOrEquals(ScoreColumns.SESSION_ID, value);
        return this;
    }

    /**
     * Exact equality on doubles matches only the stored value bit for bit. Ranges via scoreGtEq
     * and scoreLtEq tolerate rounding.
     */
    public ScoreSelection score(double... value) {
        addEquals(ScoreColumns.SCORE, toObjectArray(value));
        return this;
    }

    public ScoreSelection scoreNot(double... value) {
        addNotEquals(ScoreColumns.SCORE, toObjectArray(value));
        return this;
    }

    public ScoreSelection scoreGt(double value) {
        addGreaterThan(ScoreColumns.SCORE, value);
        return this;
    }

    public ScoreSelection scoreGtEq(double value) {
        addGreaterThanOrEquals(ScoreColumns.SCORE, value);
        return this;
    }

    public ScoreSelection scoreLt(double value) {
        addLessThan(ScoreColumns.SCORE, value);
        return this;
    }

    public ScoreSelection scoreLtEq(double value) {
        addLessThanOrEquals(ScoreColumns.SCORE, value);
        return this;
    }

    /**
     * Time filters use int, the same width as putTime and getTime.
     */
    public ScoreSelection time(int... value) {
        addEquals(ScoreColumns.TIME, toObjectArray(value));
        return this;
    }

    public ScoreSelection timeNot(int... value) {
        addNotEquals(ScoreColumns.TIME, toObjectArray(value));
        return this;
    }

    public ScoreSelection timeGt(int value) {
        addGreaterThan(ScoreColumns.TIME, value);
        return this;
    }

    public ScoreSelection timeGtEq(int value) {
        addGreaterThanOrEquals(ScoreColumns.TIME, value);
        return this;
    }

    public ScoreSelection timeLt(int value) {
        addLessThan(ScoreColumns.TIME, value);
        return this;
    }

    public ScoreSelection timeLtEq(int value) {
        addLessThanOrEquals(ScoreColumns.TIME, value);
        return this;
    }

}
