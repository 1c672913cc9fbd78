/*
 * Stores an EditTextPreference's text as an int and shows the stored int back as text.
 */
package it.daltavex.heartrate.activities;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text field whose value is stored as an int, as the code that reads it calls getInt. Text
 * that is no number is not stored.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The default string is ignored; when nothing is stored, the field shows 0.
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // Returning false tells the preference that nothing was saved, so the old int stays.
            return persistInt(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
