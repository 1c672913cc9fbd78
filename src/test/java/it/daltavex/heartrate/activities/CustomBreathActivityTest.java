/*
 * Tests CustomBreathActivity. Its RangeSeekBar splits one breath, in milliseconds, into four
 * phases at three thumbs. Every test starts from a saved "3 2 3 2" pattern and a 10 s breath,
 * drags a thumb with made-up touch events, then presses OK (button1) or Cancel (button2). OK must
 * store the new pattern and Cancel the saved one.
 */
package it.daltavex.heartrate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.data.BreathSettings;
import it.daltavex.heartrate.widgets.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomBreathActivityTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private CustomBreathActivity activity;
    private RangeSeekBar bar;

    @Before
    public void openOnSavedCustomSettings() {
        // The phases 3, 2, 3 and 2 s add up to the 10 s breath, so the thumbs sit at the running
        // sums 3000, 5000 and 8000 on a 0..10000 scale.
        prefs.edit().putString("breath", "custom").putString("custom_breath", "3 2 3 2").putInt("breath_duration", 10).commit();
        activity = Robolectric.buildActivity(CustomBreathActivity.class).setup().get();
        // Lets work posted during setup run before the bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        bar = (RangeSeekBar) activity.findViewById(R.id.rangeSeekBar);
        assertEquals(10000, bar.getScaleRangeMax(), 0);
        assertEquals(3000, bar.getThumbValue(0), 1);
        assertEquals(5000, bar.getThumbValue(1), 1);
        assertEquals(8000, bar.getThumbValue(2), 1);
    }

    /** The x on the bar of a value of its 0..10000 scale: the bar runs between the thumbs' radii. */
    private float x(float value) {
        // Repeats the widget's 12 dp radius and assumes no padding. At density 2 and width 720 the
        // radius is 24, so x(5000) = 24 + 672 × 0.5 = 360.
        float radius = bar.getResources().getDisplayMetrics().density * 12;
        return radius + (bar.getWidth() - 2 * radius) * value / 10000;
    }

    private void drag(float from, float to) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // The down picks the thumb nearest to from; a halfway move and a move to the target
        // follow, then the up.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x(from), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (x(from) + x(to)) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x(to), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x(to), y, 0));
    }

    @Test
    public void aDraggedThumbAndOkGiveTheNewPattern() {
        drag(8000, 9000);
        // The 50 ms slack covers rounding of the pixel position.
        assertEquals(9000, bar.getThumbValue(2), 50);
        activity.findViewById(android.R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BreathSettings settings = new BreathSettings(activity);
        assertEquals("Custom", settings.getName());
        // The getters give where each phase ends as a share of the breath: 3000, 5000 and 9000
        // over 10000.
        assertEquals(0.3, settings.getBreathInspire(), 0.01);
        assertEquals(0.5, settings.getBreathHold1(), 0.01);
        assertEquals(0.9, settings.getBreathExpire(), 0.01);
    }

    @Test
    public void cancelKeepsTheSettings() {
        drag(3000, 1000);
        activity.findViewById(android.R.id.button2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel leaves the stored string as it was, though a thumb was moved.
        assertEquals("3 2 3 2", prefs.getString("custom_breath", null));
    }

    @Test
    public void aThumbStopsAtItsNeighbourAndAtTheScaleEnd() {
        drag(3000, 7000);
        // Thumb 0 was dragged towards 7000 but stops on thumb 1 at 5000.
        assertEquals(bar.getThumbValue(1), bar.getThumbValue(0), 0);
        drag(8000, 12000);
        // Dragging past the bar's right end clamps to the scale's 10000.
        assertEquals(10000, bar.getThumbValue(2), 0);
        activity.findViewById(android.R.id.button1).performClick();
        // No phase is negative: inhale 5, hold 0, exhale 5, hold 0.
        assertEquals("5000.00 0.00 5000.00 0.00", prefs.getString("custom_breath", null));
    }
}
