/*
 * Robolectric tests of HeartRateActivity and BreathSettings. They cover the breath label and
 * period on the main screen and the plus and minus buttons, which keep the period within 4 to 30 s
 * and save it to "breath_duration". They also check that changed settings reach the screen after a
 * stop and restart, and that the NewBreathRailView pacer reports each phase. BreathSettings is
 * checked for where each phase ends in the named patterns, a custom one and a malformed one. Time
 * moves only through the main looper's idleFor, so posted work and animations run at set points.
 */
package it.daltavex.heartrate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.data.BreathSettings;
import it.daltavex.heartrate.data.BreathSettings.BreathAction;
import it.daltavex.heartrate.widgets.NewBreathRailView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HeartRateActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String label(HeartRateActivity activity) {
        return ((TextView) activity.findViewById(R.id.breath_label)).getText().toString();
    }

    @Test
    public void startsWithPacerLabelAndThreeGraphs() {
        HeartRateActivity activity = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        idle(100);
        assertNotNull(activity.findViewById(R.id.pallino));
        // With empty preferences the defaults are the Relax pattern and a 9 s breath.
        assertEquals("Relax 9 s", label(activity));
        for (int id : new int[] {R.id.bpm, R.id.spectrum, R.id.coherence_score}) {
            assertNotNull(activity.findViewById(id));
        }
        // Three data subscribers, one for each graph.
        assertEquals(3, activity.subscribedToNewData.size());
        assertEquals(9, activity.mBreathPeriod);
        // Each menu item must start its activity; getNextStartedActivity takes the intent off the
        // queue, so the second check sees only the second start.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_premium);
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plusAndMinusChangeAndSaveTheBreathWithin4To30Seconds() {
        HeartRateActivity activity = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        idle(100);
        activity.findViewById(R.id.breath_plus).performClick();
        assertEquals("Relax 10 s", label(activity));
        // A click changes the period by one second and saves it at once.
        assertEquals(10, prefs.getInt("breath_duration", 0));
        // 9 + 31 clicks would be 40 s, but the period stops at 30; forty clicks down stop it at 4.
        for (int i = 0; i < 30; i++) activity.findViewById(R.id.breath_plus).performClick();
        assertEquals(30, activity.mBreathPeriod);
        for (int i = 0; i < 40; i++) activity.findViewById(R.id.breath_minus).performClick();
        assertEquals(4, activity.mBreathPeriod);
        assertEquals(4, prefs.getInt("breath_duration", 0));
        assertEquals("Relax 4 s", label(activity));
    }

    @Test
    public void aSettingsChangeReachesThePacerAndTheBpmGraph() {
        ActivityController<HeartRateActivity> controller = Robolectric.buildActivity(HeartRateActivity.class).setup();
        idle(100);
        prefs.edit().putString("breath", "energy").putInt("breath_duration", 12)
                .putInt("bpm_min", 50).putInt("bpm_max", 150).commit();
        // Takes the activity through pause to resume without creating it again, so the new
        // preferences must be read in one of those callbacks.
        controller.pause().stop().restart().start().resume();
        idle(100);
        HeartRateActivity activity = controller.get();
        assertEquals("Energy 12 s", label(activity));
        assertEquals(12, activity.mBreathPeriod);
        XYPlot bpm = (XYPlot) activity.findViewById(R.id.bpm);
        // Recomputes the plot's bounds from its current boundaries, so the min and max read next
        // are current.
        bpm.calculateMinMaxVals();
        assertEquals(50, bpm.getCalculatedMinY().intValue());
        assertEquals(150, bpm.getCalculatedMaxY().intValue());
    }

    @Test
    public void thePacersListenerHearsEachNewPhase() {
        ActivityController<HeartRateActivity> controller = Robolectric.buildActivity(HeartRateActivity.class).create();
        final List<BreathAction> heard = new ArrayList<BreathAction>();
        ((NewBreathRailView) controller.get().findViewById(R.id.breath_rail)).setOnBreathPhaseChange(heard::add);
        // Becoming visible lays the screen out, which starts the pacer; the host then runs its
        // animation through (the host repeats an endless animation once).
        HeartRateActivity activity = controller.start().postCreate(null).resume().visible().get();
        // Sixteen changes are four breaths of four phases; the first and last breath are the same
        // sequence.
        assertEquals(16, heard.size());
        assertEquals(Arrays.asList(BreathAction.INSPIRE, BreathAction.HOLD1, BreathAction.EXHALE, BreathAction.HOLD2),
                heard.subList(0, 4));
        assertEquals(heard.subList(0, 4), heard.subList(12, 16));
        // After the run the last phase, HOLD2, shows the current-breath colour and the other
        // labels the other colour.
        assertEquals(app.getResources().getColor(R.color.current_breath),
                ((TextView) activity.findViewById(R.id.hold2)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.other_breath),
                ((TextView) activity.findViewById(R.id.exhale)).getCurrentTextColor());
    }

    @Test
    public void aPacerBuiltWithAStyleHasItsRailAndStarts() {
        // The three-argument constructor with null attributes must still build the rail's views.
        NewBreathRailView rail = new NewBreathRailView(app, null, 0);
        rail.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        // Gives the view a size before start(), as layout would.
        rail.layout(0, 0, 400, 200);
        rail.start();
        assertNotNull(((ImageView) rail.findViewById(R.id.background)).getDrawable());
    }

    @Test
    public void breathSettingsRules() {
        BreathSettings relax = new BreathSettings(app);
        assertEquals("Relax", relax.getName());
        // The values are where each phase ends, as a share of the breath: inhaling ends at 4/17
        // and exhaling at 13/17.
        assertEquals(4.0 / 17, relax.getBreathInspire(), 1e-9);
        assertEquals(13.0 / 17, relax.getBreathExpire(), 1e-9);
        // The four lengths in milliseconds add up to the 9 s default breath.
        assertEquals(9000, relax.getBreathInspireMsec() + relax.getBreathHold1Msec()
                + relax.getBreathExpireMsec() + relax.getBreathHold2Msec());

        prefs.edit().putString("breath", "energy").commit();
        assertEquals(10.0 / 17, new BreathSettings(app).getBreathHold1(), 1e-9);
        prefs.edit().putString("breath", "balanced").commit();
        BreathSettings balanced = new BreathSettings(app);
        assertEquals("Balanced", balanced.getName());
        // Exhaling ends at 1.0, so Balanced has no final hold.
        assertEquals(1.0, balanced.getBreathExpire(), 1e-9);

        prefs.edit().putString("breath", "custom").putString("custom_breath", "1 1 2 0.5").commit();
        BreathSettings custom = new BreathSettings(app);
        assertEquals("Custom", custom.getName());
        // The phases 1, 1, 2 and 0.5 add up to 4.5, so inhaling ends at 1/4.5 and exhaling at (1 +
        // 1 + 2)/4.5.
        assertEquals(1 / 4.5, custom.getBreathInspire(), 1e-6);
        assertEquals(4 / 4.5, custom.getBreathExpire(), 1e-6);

        // Three numbers instead of four make BreathSettings use its fallback split, with ends at
        // 0.4, 0.5 and 0.9.
        prefs.edit().putString("custom_breath", "1 1 2").commit();
        BreathSettings malformed = new BreathSettings(app);
        assertEquals(0.4, malformed.getBreathInspire(), 1e-9);
        assertEquals(0.9, malformed.getBreathExpire(), 1e-9);
        // Over 9000 ms, exhaling lasts (0.9 − 0.5) × 9000 = 3600 and the last hold (1 − 0.9) ×
        // 9000 = 900.
        assertEquals(3600, malformed.getBreathExpireMsec());
        assertEquals(900, malformed.getBreathHold2Msec());

        // Each boundary belongs to the next phase.
        assertEquals(BreathAction.INSPIRE, malformed.getBreathAction(0.0));
        assertEquals(BreathAction.INSPIRE, malformed.getBreathAction(0.3999));
        assertEquals(BreathAction.HOLD1, malformed.getBreathAction(0.4));
        assertEquals(BreathAction.EXHALE, malformed.getBreathAction(0.5));
        assertEquals(BreathAction.HOLD2, malformed.getBreathAction(0.9));
    }
}
