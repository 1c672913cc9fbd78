/*
 * Robolectric tests of measuring with HeartRateActivity. Start opens the camera preview, and
 * made-up frames from RunApp.frame carry a red level that dips once a beat. The activity turns
 * them into RR intervals, BPM, a Lomb-Scargle spectrum and coherence scores, and Stop stores them
 * through the content provider as a session with its scores and RRs. The phase field counts beats
 * and grows with every frame. Each frame also moves the main looper on by 33 ms, so the activity's
 * clock keeps pace with the signal.
 */
package it.daltavex.heartrate.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.fragments.FragmentSpectrum;
import it.daltavex.heartrate.provider.rr.RrCursor;
import it.daltavex.heartrate.provider.rr.RrSelection;
import it.daltavex.heartrate.provider.score.ScoreSelection;
import it.daltavex.heartrate.provider.session.SessionColumns;
import it.daltavex.heartrate.provider.session.SessionCursor;
import it.daltavex.heartrate.provider.session.SessionSelection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start, then a fingertip signal on the camera, a frame every 33 ms, then Stop. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    private HeartRateActivity activity;
    private double phase;

    @Before
    public void startMeasuring() {
        activity = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        activity.findViewById(R.id.start_stop).performClick();
        // Frames reach the activity only through the preview callback, so Start must have started
        // previewing.
        assertTrue(shadowOf(activity.mCamera).isPreviewing());
    }

    /** One frame of a red level that dips once a beat, beats rr seconds apart. */
    private void frame(double rr) {
        Camera.Size size = activity.mCamera.getParameters().getPreviewSize();
        // Beats so far: with rr 0.8 each frame adds 0.04125, and the red level peaks at whole
        // beats and dips halfway between them.
        phase += 0.033 / rr;
        // The clock moves on before the frame arrives, so each frame carries its own time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        shadowOf(activity.mCamera).invokePreviewCallback(
                RunApp.frame(size.width, size.height, 150 + 20 * Math.cos(2 * Math.PI * phase)));
    }

    private void feed(double seconds, double rr) {
        // 15 s gives the frames i = 0..454, since 15 / 0.033 is 454.5.
        for (int i = 0; i < seconds / 0.033; i++) frame(rr);
    }

    @Test
    public void aFingertipSignalGivesItsRrIntervalsAndBpm() {
        feed(15, 0.8);
        int count = activity.queue_rrValues.realSize();
        assertTrue(count >= 16);
        // An RR of 0.8 s is 75 BPM; the 0.035 s slack is about one frame.
        for (double rr : activity.queue_rrValues) assertEquals(0.8, rr, 0.035);
        assertEquals(75, activity.queue_bpmValues.getY(activity.queue_bpmValues.size() - 1).intValue(), 2);
        // A spectrum, and its score, once there are 10 intervals.
        assertEquals(count - 9, activity.queue_coherence_scores.size());
    }

    @Test
    public void aTooShortSeriesGivesNoSpectrum() {
        while (activity.queue_rrValues.realSize() < 9) frame(0.8);
        assertTrue(activity.queue_coherence_scores.isEmpty());
        for (int i = 0; i < activity.mLombScargle.size(); i++) assertEquals(0.0, activity.mLombScargle.getY(i));
        while (activity.queue_rrValues.realSize() < 10) frame(0.8 + 0.1 * Math.sin(phase));
        assertEquals(1, activity.queue_coherence_scores.size());
        assertTrue(activity.mLombScargle.getY(20).doubleValue() > 0);
    }

    @Test
    public void anRrOutside03To2SecondsIsRefusedAndNothingIsSaved() {
        final List<Boolean> refused = new ArrayList<Boolean>();
        // An extra subscriber that records the error flag of every RR the activity reports.
        activity.subscribedToNewData.add(new FragmentSpectrum() {
            @Override
            public void debugOnNewRR(boolean error, long rrfrommill, long rr) {
                refused.add(error);
            }
        });
        // 0.25 s is below the 0.3 s floor; 4 s holds 16 beats, and at least 10 must be refused.
        feed(4, 0.25);
        assertTrue(refused.size() >= 10);
        assertFalse(refused.contains(false));
        assertEquals(0, activity.queue_rrValues.realSize());
        activity.findViewById(R.id.start_stop).performClick();
        // A measurement with no accepted RR stores no session when stopped.
        assertEquals(0, new SessionSelection().query(activity.getContentResolver()).getCount());

        refused.clear();
        activity.findViewById(R.id.start_stop).performClick();
        // 2.4 s is above the 2 s ceiling; 12 s holds 5 beats, and at least 4 must be refused.
        feed(12, 2.4);
        assertTrue(refused.size() >= 4);
        assertFalse(refused.contains(false));
        assertEquals(0, activity.queue_rrValues.realSize());
    }

    @Test
    public void stopReleasesTheCameraAndStoresTheSessionWithItsScoresAndRrs() {
        feed(20, 0.9);
        Camera camera = activity.mCamera;
        activity.findViewById(R.id.start_stop).performClick();
        // Stop must release the camera it was using.
        assertTrue(shadowOf(camera).isReleased());

        SessionCursor session = new SessionSelection().query(activity.getContentResolver());
        assertTrue(session.moveToFirst());
        assertEquals(1, session.getCount());
        assertEquals(20, session.getDuration(), 1);
        assertEquals("Relax", session.getBreathName());
        assertEquals(9, session.getBreathTime());
        // Each Relax phase's share of the breath as a cut-off percentage, e.g. 4/17 is 23.5%,
        // stored as 23%.
        assertEquals("23% 5% 47% 23%", session.getBreathPeriods());
        long id = session.getLong(session.getColumnIndexOrThrow(SessionColumns._ID));
        int scores = activity.queue_coherence_scores.size();
        assertTrue(scores > 0);
        assertEquals(scores, new ScoreSelection().sessionId(id).query(activity.getContentResolver()).getCount());
        RrCursor rr = new RrSelection().sessionId(id).query(activity.getContentResolver());
        assertEquals(activity.queue_rrValues.realSize(), rr.getCount());
        rr.moveToLast();
        assertEquals(activity.queue_rrValues.getLast(), rr.getRr(), 1e-9);
        // The last RR's time, in seconds from the start, falls near the end of the 20 s feed.
        assertEquals(19, rr.getTime(), 1);
    }
}
