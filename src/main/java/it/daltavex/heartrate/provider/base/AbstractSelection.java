/*
 * Builds the WHERE clause and arguments that a query passes to the provider. Each add call appends
 * one parenthesised condition with a ? for each value, joined to the earlier ones by AND. sel and
 * args then hand over the clause and its values in matching order.
 */
package it.daltavex.heartrate.provider.base;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds a WHERE clause joined by AND, with a ? placeholder for every value, which is passed as
 * an argument. A Date is passed as the epoch milliseconds that putDate stores.
 */
public abstract class AbstractSelection<T extends AbstractSelection<?>> {
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    /**
     * The content URI of the table this selection queries.
     */
    public abstract Uri uri();

    /**
     * For example, addEquals("score", {1, 2}) and then addGreaterThan("time", 5) give "(score=? OR
     * score=?) AND (time>?)" with args ["1", "2", "5"].
     */
    private void addCondition(String column, String operator, String joiner, Object[] values) {
        if (mSelection.length() > 0) mSelection.append(" AND ");
        mSelection.append('(');
        for (int i = 0; i < values.length; i++) {
            if (i > 0) mSelection.append(joiner);
            mSelection.append(column).append(operator).append('?');
            // Arguments are added in the same order as their placeholders, which is the order
            // SQLite binds them.
            mSelectionArgs.add(valueOf(values[i]));
        }
        mSelection.append(')');
    }

    private static String valueOf(Object value) {
        // Compares a Date as the epoch milliseconds stored in the column.
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        return String.valueOf(value);
    }

    /**
     * The column equals any of the values.
     */
    protected void addEquals(String column, Object[] value) {
        addCondition(column, "=", " OR ", value);
    }

    /**
     * The column equals none of the values.
     */
    protected void addNotEquals(String column, Object[] value) {
        // The values are joined by AND, since the column must differ from every value.
        addCondition(column, "<>", " AND ", value);
    }

    /**
     * The column matches any of the LIKE patterns.
     */
    protected void addLike(String column, String[] value) {
        // LIKE is padded with spaces because, unlike a symbol, a word cannot touch the column
        // name.
        addCondition(column, " LIKE ", " OR ", value);
    }

    protected void addGreaterThan(String column, Object value) {
        // The single value never uses the joiner, so an empty one is passed.
        addCondition(column, ">", "", new Object[] {value});
    }

    protected void addGreaterThanOrEquals(String column, Object value) {
        addCondition(column, ">=", "", new Object[] {value});
    }

    protected void addLessThan(String column, Object value) {
        addCondition(column, "<", "", new Object[] {value});
    }

    protected void addLessThanOrEquals(String column, Object value) {
        addCondition(column, "<=", "", new Object[] {value});
    }

    /**
     * Boxes primitive arrays so they can be passed to addEquals and addNotEquals.
     */
    protected static Object[] toObjectArray(int[] array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    protected static Object[] toObjectArray(long[] array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    protected static Object[] toObjectArray(double[] array) {
        Object[] res = new Object[array.length];
        for (int i = 0; i < array.length; i++) res[i] = array[i];
        return res;
    }

    /**
     * The WHERE clause, or null when no condition was added.
     */
    public String sel() {
        // Null with no condition, so HeartrateProvider keeps only its _id condition for a row URI.
        return mSelection.length() == 0 ? null : mSelection.toString();
    }

    public String[] args() {
        // Null when empty, matching sel, so the provider's selectionArgs sees no caller arguments.
        return mSelectionArgs.isEmpty() ? null : mSelectionArgs.toArray(new String[0]);
    }
}
