/*
 * Collects one row's column values in a ContentValues and inserts them through a ContentResolver
 * at the URI the subclass names.
 */
package it.daltavex.heartrate.provider.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Values for one row of a table, written to the table's content URI.
 */
public abstract class AbstractContentValues {
    protected final ContentValues mContentValues = new ContentValues();

    /**
     * The content URI of the table these values go to.
     */
    public abstract Uri uri();

    /**
     * Returns the live object rather than a copy, so changes made to it change what insert writes.
     */
    public ContentValues values() {
        return mContentValues;
    }

    /**
     * Inserts a row with these values and returns its URI.
     */
    public Uri insert(ContentResolver contentResolver) {
        // Returns the provider's URI of the new row, whose last segment is the row id that
        // saveMeasurement parses.
        return contentResolver.insert(uri(), values());
    }
}
