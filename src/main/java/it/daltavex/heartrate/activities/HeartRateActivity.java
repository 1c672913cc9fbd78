/*
 * Turns camera preview frames into heartbeats and reports each stage to the listeners in
 * subscribedToNewData. The mean red level of each frame goes into an eleven-sample window, and a
 * window whose middle sample is a minimum counts as a beat. In onBeat, the time since the previous
 * beat becomes an RR interval, which updates the RR and BPM queues and, from the tenth accepted RR
 * on, the spectrum and a coherence score. The public queues and mLombScargle are the state the
 * graphs read after each notification. startMeasure clears all of it before opening the camera,
 * and stopMeasure, which onPause also runs, releases the camera and saves the session.
 */
package it.daltavex.heartrate.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import it.daltavex.heartrate.DailyNotificationReceiver;
import it.daltavex.heartrate.R;
import it.daltavex.heartrate.data.BPMQueue;
import it.daltavex.heartrate.data.BreathSettings;
import it.daltavex.heartrate.data.CircularHeartData;
import it.daltavex.heartrate.data.HearthData;
import it.daltavex.heartrate.data.LombScargle;
import it.daltavex.heartrate.data.RRQueue;
import it.daltavex.heartrate.data.newDataInterface;
import it.daltavex.heartrate.provider.rr.RrContentValues;
import it.daltavex.heartrate.provider.score.ScoreContentValues;
import it.daltavex.heartrate.provider.session.SessionContentValues;
import it.daltavex.heartrate.widgets.NewBreathRailView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Main screen: the breath pacer and its controls, the camera measurement and the three graphs.
 * A beat is a local minimum of the mean red level of the camera frames; the time between two beats
 * is an RR interval, from which come the BPM, the spectrum and the coherence score.
 */
public class HeartRateActivity extends AppCompatActivity implements Camera.PreviewCallback {

    /** A beat is a sample lower than this many samples on each side. */
    private static final int MIN_HALF_WINDOW = 5;
    /**
     * Intervals outside 0.3 to 2.0 s, that is above 200 or below 30 beats per minute, are refused
     * in onBeat and never queued.
     */
    private static final double RR_MIN = 0.3;
    private static final double RR_MAX = 2.0;
    /** The BPM is the mean heart rate of this many last accepted beats. */
    private static final int BPM_BEATS = 5;
    /**
     * The spectrum and score are computed only once at least this many RRs have been accepted, as
     * counted by realSize.
     */
    private static final int SPECTRUM_MIN_RR = 10;

    /**
     * Every event loops over this list in insertion order; the listeners add themselves and then
     * read the public queues below.
     */
    public final List<newDataInterface> subscribedToNewData = new ArrayList<newDataInterface>();
    public final RRQueue queue_rrValues = new RRQueue();
    public final BPMQueue queue_bpmValues = new BPMQueue();
    /**
     * Holds one score per computed spectrum, in order; saveMeasurement pairs each with the time at
     * the same index of mScoreTimes.
     */
    public final LinkedList<Integer> queue_coherence_scores = new LinkedList<Integer>();
    public final LombScargle mLombScargle = new LombScargle();
    /** The pacer's breath length in seconds. */
    public int mBreathPeriod;

    /**
     * Null while no measurement runs; the start/stop button and onPause test it to tell which
     * state the screen is in.
     */
    Camera mCamera;
    /**
     * Read once at start; meanRed uses the width and height to find where the chroma plane of each
     * frame begins.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    /** When the measurement started, on the wall clock for its date and on the system clock. */
    private long mStartDate;
    private long mStartTime;
    /**
     * Time of the last minimum in ms from the start, or -1 before the first one, which only sets
     * the reference and gives no RR.
     */
    private long mLastBeat;
    /**
     * A window of 2 * MIN_HALF_WINDOW + 1 = 11 samples, whose middle at index 5 is the one tested
     * as a beat.
     */
    private final CircularHeartData mSamples = new CircularHeartData(2 * MIN_HALF_WINDOW + 1);
    /** Seconds from the start of each accepted RR and of each score. */
    private final List<Integer> mRrTimes = new ArrayList<Integer>();
    private final List<Integer> mScoreTimes = new ArrayList<Integer>();

    private NewBreathRailView mRail;
    private TextView mBreathLabel;
    private Button mStartStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);

        mRail = (NewBreathRailView) findViewById(R.id.breath_rail);
        mBreathLabel = (TextView) findViewById(R.id.breath_label);
        mStartStop = (Button) findViewById(R.id.start_stop);
        // The label is filled before the pacer starts, so it shows the saved breath length at
        // once.
        mBreathPeriod = mRail.getBreathDuration();
        showBreath();

        // The pacer sizes its track from its laid-out views, so it starts after the first layout.
        mRail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //noinspection deprecation
                mRail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                applySettings();
            }
        });

        findViewById(R.id.breath_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // decreaseBreath returns the new length, which is kept for the graphs and for the
                // saved session; breathChanged then refreshes the label and the subscribers.
                mBreathPeriod = mRail.decreaseBreath(HeartRateActivity.this);
                breathChanged();
            }
        });
        findViewById(R.id.breath_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBreathPeriod = mRail.increaseBreath(HeartRateActivity.this);
                breathChanged();
            }
        });
        mStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera == null) startMeasure(); else stopMeasure();
            }
        });

        // Sets up the reminder alarm from the current settings each time this screen is created.
        DailyNotificationReceiver.registerAlarm(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from Settings or the custom breath editor; the first time, the layout starts it.
        if (mRail.getWidth() > 0) applySettings();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends and saves a running measurement, so the camera and torch are not
        // held while the activity is paused.
        if (mCamera != null) stopMeasure();
        super.onPause();
    }

    /** The pacer re-reads its settings and every graph hears of the change. */
    private void applySettings() {
        // The order matters: the pacer takes the new settings before it restarts, and the period
        // is read only after both steps.
        mRail.updateSettings();
        mRail.start();
        mBreathPeriod = mRail.getBreathDuration();
        breathChanged();
    }

    private void breathChanged() {
        showBreath();
        for (newDataInterface subscriber : subscribedToNewData) subscriber.onSettingsChanged();
    }

    private void showBreath() {
        mBreathLabel.setText(mRail.getBreathDescr() + " " + mRail.getBreathDuration() + " s");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_premium:
                PremiumActivity.Launch(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void startMeasure() {
        // Every queue and list is emptied first, so a new measurement neither plots nor saves
        // values from the last one.
        queue_rrValues.clear();
        queue_bpmValues.clear();
        queue_coherence_scores.clear();
        mLombScargle.clear();
        mSamples.clear();
        mRrTimes.clear();
        mScoreTimes.clear();
        mStartDate = System.currentTimeMillis();
        mStartTime = SystemClock.elapsedRealtime();
        mLastBeat = -1;

        // Called with no argument, Camera.open opens the first back-facing camera.
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        // The torch lights the fingertip laid on the lens.
        List<String> flashModes = parameters.getSupportedFlashModes();
        // The parameters are written back only when the torch is supported; otherwise the camera
        // keeps its own flash mode.
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
        }
        // These are the dimensions of the byte arrays that onPreviewFrame receives.
        mPreviewWidth = parameters.getPreviewSize().width;
        mPreviewHeight = parameters.getPreviewSize().height;
        try {
            mCamera.setPreviewDisplay(((SurfaceView) findViewById(R.id.preview)).getHolder());
        } catch (IOException e) {
            // A failed display setup is only printed; the preview and the frame callbacks still
            // start.
            e.printStackTrace();
        }
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
        mStartStop.setText(R.string.stop);
        // Subscribers hear of the start only once the camera is running.
        for (newDataInterface subscriber : subscribedToNewData) subscriber.onStartPreview();
    }

    private void stopMeasure() {
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mStartStop.setText(R.string.start);
        // Saving comes last, after the camera is freed; it reads the queues, which keep their
        // values until the next start.
        saveMeasurement();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Times come from elapsedRealtime, which does not jump when the wall clock changes, and
        // are kept relative to mStartTime.
        long now = SystemClock.elapsedRealtime();
        double red = meanRed(data, mPreviewWidth, mPreviewHeight);
        HearthData sample = new HearthData(now, red);
        sample.time = now - mStartTime;
        mSamples.add(sample);
        for (newDataInterface subscriber : subscribedToNewData) subscriber.onNewSensorData(sample.time, red);

        // The window must hold all eleven samples before a middle sample can be judged.
        if (mSamples.isAtFullCapacity() && isMinimum()) {
            // The beat takes the time of the middle sample, not that of the frame just received.
            HearthData min = mSamples.get(MIN_HALF_WINDOW);
            for (newDataInterface subscriber : subscribedToNewData) subscriber.debugOnNewCameraMin(min.time, min.red);
            // A refused RR still moves mLastBeat on, so the next interval is measured from this
            // minimum.
            if (mLastBeat >= 0) onBeat(min.time - mLastBeat, min.time);
            mLastBeat = min.time;
        }
    }

    /** The middle sample is lower than those before it and not higher than those after it. */
    private boolean isMinimum() {
        double middle = mSamples.get(MIN_HALF_WINDOW).red;
        for (int i = 0; i < mSamples.size(); i++) {
            // Earlier indices must be strictly higher and later ones not lower, so in a flat
            // bottom of equal samples only the first counts as the minimum, and one beat is
            // reported, not two.
            if (i < MIN_HALF_WINDOW ? mSamples.get(i).red <= middle : mSamples.get(i).red < middle) return false;
        }
        return true;
    }

    private void onBeat(long rrMillis, long beatTime) {
        // Converts ms to s: 850 ms gives 0.85 s, which is inside the accepted range.
        double rr = rrMillis / 1000.0;
        boolean refused = rr < RR_MIN || rr > RR_MAX;
        // Subscribers hear of every interval, refused or not, before a refused one returns.
        for (newDataInterface subscriber : subscribedToNewData) subscriber.debugOnNewRR(refused, beatTime, rrMillis);
        if (refused) return;

        queue_rrValues.add(rr);
        // Whole seconds since the start, truncated: a beat at 12345 ms is stored as 12.
        mRrTimes.add((int) (beatTime / 1000));
        int count = queue_rrValues.realSize();
        double bpm = 0;
        // The BPM is the mean of 60 / rr over the last BPM_BEATS intervals or fewer; with 0.8 s
        // and 1.0 s this is (75 + 60) / 2 = 67.5.
        for (int i = Math.max(0, count - BPM_BEATS); i < count; i++) bpm += 60.0 / queue_rrValues.get(i);
        // Math.min divides by the number of intervals actually summed while fewer than five exist;
        // 67.5 rounds to 68.
        queue_bpmValues.add(rr, (int) Math.round(bpm / Math.min(count, BPM_BEATS)));
        for (newDataInterface subscriber : subscribedToNewData) subscriber.onNewRR();

        if (count < SPECTRUM_MIN_RR) return;
        // The spectrum of the RR intervals the BPM graph shows, against their own times: the
        // running sum of the intervals, as RRQueue.getX gives it.
        int n = queue_rrValues.size();
        double[] times = new double[n];
        double[] values = new double[n];
        double time = 0;
        for (int i = 0; i < n; i++) {
            // The index count - n + i picks the last n of the count accepted intervals, oldest
            // first.
            values[i] = queue_rrValues.get(count - n + i);
            // Each time is the end of its own interval, so the first point sits at values[0], not
            // at 0.
            time += values[i];
            times[i] = time;
        }
        mLombScargle.compute(times, values);
        // The score comes from the spectrum just computed, and its time is that of the beat that
        // triggered it.
        queue_coherence_scores.add(mLombScargle.getCoherenceScore());
        mScoreTimes.add((int) (beatTime / 1000));
        for (newDataInterface subscriber : subscribedToNewData) subscriber.onNewSpectrum();
    }

    /**
     * Mean red level of an NV21 frame, with the usual YUV to RGB formula
     * R = 1.164 (Y - 16) + 1.596 (V - 128).
     */
    static double meanRed(byte[] nv21, int width, int height) {
        // The Y plane takes width * height bytes, and the interleaved V/U plane follows it.
        int frameSize = width * height;
        // A long sum holds up to 255 per pixel for any preview size.
        long sum = 0;
        for (int row = 0; row < height; row++) {
            // In NV21 each chroma row serves two pixel rows and holds width bytes of V,U pairs, so
            // row >> 1 selects it.
            int chroma = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max(0, (nv21[row * width + col] & 0xff) - 16);
                // col & ~1 rounds down to the even byte of the pair, which in NV21 is V; U is
                // never read because red does not depend on it.
                int v = (nv21[chroma + (col & ~1)] & 0xff) - 128;
                // Fixed point in 1/1024 units: 1192/1024 ≈ 1.164 and 1634/1024 ≈ 1.596, clamped to
                // 0..255. For Y = 116 and V = 128 this gives 1192 * 100 >> 10 = 116.
                sum += Math.min(255, Math.max(0, (1192 * y + 1634 * v) >> 10));
            }
        }
        return (double) sum / frameSize;
    }

    /** Stores the measurement as a session with its scores and RRs; one with no RR stores nothing. */
    private void saveMeasurement() {
        // A count of 0 means no accepted RR, so no session row is written.
        int count = queue_rrValues.realSize();
        if (count == 0) return;
        int max = 0;
        long sum = 0;
        for (int score : queue_coherence_scores) {
            max = Math.max(max, score);
            sum += score;
        }
        // Scores are averaged with rounding, so 40 and 55 give 48; with no spectrum yet, both max
        // and average stay 0.
        int average = queue_coherence_scores.isEmpty() ? 0 : (int) Math.round((double) sum / queue_coherence_scores.size());
        BreathSettings breathSettings = new BreathSettings(this);
        ContentResolver resolver = getContentResolver();
        // parseId takes the new row's id from the URI the provider returns, so the score and rr
        // rows can point to it.
        long sessionId = ContentUris.parseId(new SessionContentValues()
                .putDate(new Date(mStartDate))
                .putDuration((int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000))
                .putCoherenceMax(max)
                .putCoherenceAverage(average)
                .putBreathTime(mBreathPeriod)
                .putBreathName(breathSettings.getName())
                .putBreathPeriods(breathSettings.getBreathPeriods())
                .insert(resolver));
        // Scores and their times were appended together in onBeat, so equal indices belong
        // together.
        int scoreIndex = 0;
        for (int score : queue_coherence_scores) {
            new ScoreContentValues().putSessionId(sessionId).putScore(score)
                    .putTime(mScoreTimes.get(scoreIndex++)).insert(resolver);
        }
        // Only the first count RRs are written, each with the time recorded when it was accepted.
        for (int i = 0; i < count; i++) {
            new RrContentValues().putSessionId(sessionId).putRr(queue_rrValues.get(i))
                    .putTime(mRrTimes.get(i)).insert(resolver);
        }
    }
}
