/*
 * Runs the app under Robolectric: finds the manifest's launcher activity and makes it visible on a
 * fixed 360x640 dp xhdpi screen, with native graphics so the screen can be drawn to PNG files.
 * With the frames property it then replays a recorded red-level series into HeartRateActivity's
 * camera preview, moving the main looper to each line's time. It then prints the RR, BPM and
 * coherence queues and every stored session. frame() also builds the camera frames for
 * MeasurementTest.
 */
package it.daltavex.heartrate.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.provider.rr.RrSelection;
import it.daltavex.heartrate.provider.score.ScoreSelection;
import it.daltavex.heartrate.provider.session.SessionColumns;
import it.daltavex.heartrate.provider.session.SessionCursor;
import it.daltavex.heartrate.provider.session.SessionSelection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The app's start on this machine, where Robolectric is its host (not a test): starts the
 * launcher activity of the manifest and makes it visible. With -Dframes=FILE it taps Start,
 * feeds the camera one frame per line of FILE ("milliseconds-since-start red-level"), taps Stop
 * and prints what was measured and stored. Pictures of the screen go to target/screens/.
 *   mvn test -Dtest=RunApp [-Dframes=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is cast to HeartRateActivity once frames are given, so replaying needs that
        // activity to be the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Lets layout and posted work settle before the first screen is drawn.
        idle(500);
        screen(activity, "start");

        String frames = System.getProperty("frames");
        // Without frames the run ends after the first screen.
        if (frames == null || frames.isEmpty()) return;
        HeartRateActivity app = (HeartRateActivity) activity;
        activity.findViewById(R.id.start_stop).performClick();
        // Frames must be the preview's size for the callback to read them.
        int width = app.mCamera.getParameters().getPreviewSize().width;
        int height = app.mCamera.getParameters().getPreviewSize().height;
        long clock = 0;
        // The last time the looper was moved to; each line's time counts from Start.
        for (String line : Files.readAllLines(Paths.get(frames))) {
            String[] parts = line.trim().split("\\s+");
            // Blank lines and lines with one field are skipped; extra fields are ignored.
            if (parts.length < 2) continue;
            long time = Long.parseLong(parts[0]);
            idle(time - clock);
            // A time earlier than one before idles 0 and does not wind the clock back: for times
            // 100, 90 and 150 it idles 100, 0 and 50.
            clock = Math.max(clock, time);
            shadowOf(app.mCamera).invokePreviewCallback(frame(width, height, Double.parseDouble(parts[1])));
        }
        screen(activity, "measuring");
        activity.findViewById(R.id.start_stop).performClick();
        // Lets the work that Stop posts run before results are printed.
        idle(100);

        System.out.println("RR intervals (s): " + app.queue_rrValues);
        StringBuilder bpm = new StringBuilder();
        for (int i = 0; i < app.queue_bpmValues.size(); i++) bpm.append(app.queue_bpmValues.getY(i)).append(' ');
        System.out.println("BPM: " + bpm);
        System.out.println("Coherence scores: " + app.queue_coherence_scores);
        ContentResolver resolver = activity.getContentResolver();
        SessionCursor session = new SessionSelection().query(resolver);
        // Prints every session the provider returns, with the number of its scores and RRs.
        while (session.moveToNext()) {
            long id = session.getLong(session.getCachedColumnIndexOrThrow(SessionColumns._ID));
            System.out.println("Stored session " + id + ": " + session.getDate() + ", " + session.getDuration()
                    + " s, coherence max " + session.getCoherenceMax() + " mean " + session.getCoherenceAverage()
                    + ", breath " + session.getBreathName() + " " + session.getBreathTime() + " s " + session.getBreathPeriods()
                    + ", " + new ScoreSelection().sessionId(id).query(resolver).getCount() + " scores, "
                    + new RrSelection().sessionId(id).query(resolver).getCount() + " RRs");
        }
        session.close();
        screen(activity, "stopped");
    }

    private static void idle(long millis) {
        // Clamped so a negative step idles nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, millis)));
    }

    /** An NV21 frame, grey in chroma, whose every pixel has the given red level. */
    static byte[] frame(int width, int height, double red) {
        // NV21 has a full-size luma plane followed by chroma at a quarter of the pixels, two bytes
        // each: 640x480 gives 307200 + 153600 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // With neutral chroma (128) the standard conversion gives R = 1.164 × (Y − 16), so Y = 16
        // + R / 1.164; red 150 gives 144.87, rounded to 145.
        byte luma = (byte) Math.round(16 + red / 1.164);
        for (int i = 0; i < frame.length; i++) frame[i] = i < width * height ? luma : (byte) 128;
        return frame;
    }

    private static void screen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out; Bitmap.createBitmap throws for a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target/screens if needed.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
