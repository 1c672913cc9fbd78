package it.daltavex.heartrate.provider.score;

import android.content.ContentResolver;
import android.net.Uri;

import it.daltavex.heartrate.provider.base.AbstractContentValues;

/**
 * Content values wrapper for the {@code score} table.
 */
public class ScoreContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        return ScoreColumns.CONTENT_URI;
    }



    /**
     * Update row(s) using the values stored by this object and the given selection.
     *
     * @param contentResolver The content resolver to use.
     * @param where           The selection to use (can be null).
     */
    public int update(ContentResolver contentResolver, ScoreSelection where) {
        // With a null selection both the clause and the arguments are null, so the provider
        // updates without a WHERE filter. Returns the number of rows changed.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
     * Each put returns this, so values can be chained before insert or update.
     */
    public ScoreContentValues putSessionId(long value) {
        mContentValues.put(ScoreColumns.SESSION_ID, value);
        return this;
    }




    public ScoreContentValues putScore(double value) {
        mContentValues.put(ScoreColumns.SCORE, value);
        return this;
    }



    /**
     * Stored as int, matching the int returned by ScoreCursor.getTime.
     */
    public ScoreContentValues putTime(int value) {
        mContentValues.put(ScoreColumns.TIME, value);
        return this;
    }


}
