/*
 * Draws a breathing guide on a SurfaceView: a track showing two breath cycles side by side and,
 * while started, a marker moving along it. A MainThread loop locks the surface canvas and calls
 * onDraw while holding the SurfaceHolder's monitor, and updateSettings takes the same monitor
 * before swapping settings. The marker's position and the current phase come from BreathSettings,
 * given the anchor time firstDraw and the current time. The track path is built on a frame after
 * it has been cleared.
 */
package it.daltavex.heartrate.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.data.BreathSettings;

public class BreathRailView extends SurfaceView implements SurfaceHolder.Callback {

    private MainThread thread;
    private Paint painttrack;
    private Paint paint;
    private Path path;
    private Bitmap pallino;
    private float width;
    private float height;
    private float margin_x;
    private float margin_y;
    /**
     * Anchor time in epoch milliseconds from which every breath position is measured; start sets
     * it, and increaseBreath and decreaseBreath shift it.
     */
    private long firstDraw;
    private OnBreathPhaseChange onChangeListener;
    BreathSettings breathSettings;
    /**
     * Starts as INSPIRE, so the listener is not called on the first frame if the breath begins in
     * that phase.
     */
    BreathSettings.BreathAction lastBreathAction = BreathSettings.BreathAction.INSPIRE;
    private boolean paused = true;

    public BreathRailView(Context context) {
        super(context, null);
        init();
    }

    public BreathRailView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public BreathRailView(Context context,
                         AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) return;
        // The path needs the view's measured size, so it is built on a frame rather than in init;
        // updateSettings sets it to null to force a rebuild with new settings.
        if (path == null) {

            pallino = BitmapFactory.decodeResource(getResources(), R.drawable.pallino);

            // Each margin is the larger of 10% of the view dimension and the marker bitmap's size;
            // for a 400 px tall view and a 30 px bitmap, margin_y is 40 and height becomes 320.
            margin_y = Math.max((float) (getHeight() * 0.1), pallino.getHeight());
            margin_x = Math.max((float) (getWidth() * 0.1), pallino.getWidth());

            height = getHeight() - 2 * margin_y;
            // Half the usable width, because the path lays out two cycles one after the other.
            width = (getWidth() - 2 * margin_x) / 2;
            // Half of the cycle left after the expire value; for example, expire 0.8 gives 0.1, so
            // every corner of a cycle is shifted right by 0.1 of width.
            float halfhold2 = (float) ((1 - breathSettings.getBreathExpire()) / 2);

            path = new Path();
            // Canvas y grows downward, so margin_y + height is the bottom and margin_y the top;
            // the path runs along the bottom, rises at the inspire offset, stays up until hold1,
            // drops at expire, then repeats one width further right.
            path.moveTo(margin_x, height + margin_y);
            path.lineTo(margin_x + width * halfhold2,
                    margin_y + height);
            path.lineTo((float) (margin_x + width * (halfhold2 + breathSettings.getBreathInspire())),
                    margin_y);
            path.lineTo((float) (margin_x + width * (halfhold2 + breathSettings.getBreathHold1())),
                    margin_y);
            path.lineTo((float) (margin_x + width * (halfhold2 + breathSettings.getBreathExpire())),
                    margin_y + height);
            path.lineTo(margin_x + width * (1 + halfhold2), margin_y + height);
            path.lineTo((float) (margin_x + width * (1 + halfhold2 + breathSettings.getBreathInspire())),
                    margin_y);
            path.lineTo((float) (margin_x + width * (1 + halfhold2 + breathSettings.getBreathHold1())),
                    margin_y);
            path.lineTo((float) (margin_x + width * (1 + halfhold2 + breathSettings.getBreathExpire())),
                    margin_y + height);
            path.lineTo(margin_x + 2 * width, margin_y + height);
        }
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawPath(path, painttrack);

            // While paused, only the track is drawn and no phase change is reported.
            if (!paused) {

                long now =  System.currentTimeMillis();

                canvas.drawBitmap(pallino,
                        getCircleX(now) - pallino.getWidth() / 2,
                        getCircleY(now) - pallino.getHeight() / 2,
                        paint);

                // When MainThread calls onDraw, the listener runs on that thread, not the UI
                // thread.
                BreathSettings.BreathAction nba =breathSettings.getBreathAction(breathSettings.getBreathPosition(firstDraw, now));
                if (lastBreathAction != nba){
                    lastBreathAction = nba;
                    if (onChangeListener != null)
                        onChangeListener.onNewPhase(lastBreathAction);
                }
            }
        }
    }

    private float getCircleY(long now) {
        return (float) (height * breathSettings.getBreathYPosition(firstDraw, now) + margin_y);
    }


    private float getCircleX(long now) {
        double position = breathSettings.getBreathXPosition(firstDraw, now);
        boolean is_even = breathSettings.isEvenBreath(firstDraw, now);

        // Adds the same halfhold2 shift used for the path, and an odd breath moves one cycle
        // right, wrapping values above 2; for example, 0.95 with shift 0.1 gives 1.05 when even,
        // and 2.05 minus 2, so 0.05, when odd.
        position += ((float) ((1 - breathSettings.getBreathExpire()) / 2));
        if (!is_even){
            position++;
            if (position > 2) position -= 2;
        }
        return (float) (width * position) + margin_x;

    }

    private void init() {
        if (isInEditMode()) return;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);

        painttrack = new Paint(Paint.ANTI_ALIAS_FLAG);
        painttrack.setColor(Color.WHITE);
        float inPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        painttrack.setStrokeWidth(inPixels);
        painttrack.setStyle(Paint.Style.STROKE);

        breathSettings = new BreathSettings(getContext());

        getHolder().addCallback(this);

        thread = new MainThread(getHolder(), this);

        setFocusable(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can run only once, so a new MainThread is created and started whenever the
        // current one is in any state but RUNNABLE, including NEW and TERMINATED.
        if (thread ==null || (thread.getState() != Thread.State.RUNNABLE)){
            thread = new MainThread(getHolder(), this);
            thread.setRunning(true);
            thread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // tell the thread to shut down and wait for it to finish
        // this is a clean shutdown
        boolean retry = true;
        // Clears the running flag and waits for the loop to end, so no frame is drawn after the
        // surface is gone; an interrupt just repeats the attempt.
        while (retry) {
            try {
                thread.setRunning(false);
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
                // try again shutting down the thread
            }
        }
    }

    public int increaseBreath(Context context) {
        long now = System.currentTimeMillis();
        double perc = breathSettings.getBreathPosition(firstDraw, now);
        boolean iseven = breathSettings.isEvenBreath(firstDraw, now);
        int newbd = breathSettings.incBreath(context);
        // An odd breath adds 1, so perc counts across the two-breath span, and firstDraw moves
        // back by that many new breath durations to keep the marker in place; for example, 0.3
        // into an odd breath at 10000 ms puts firstDraw 13000 ms before now.
        if (!iseven) perc++;
        firstDraw = (long)(now - (breathSettings.getBreathDurationInMSec() * perc));
        return newbd;
    }

    /**
     * Same re-anchoring as increaseBreath, with the breath shortened.
     */
    public int decreaseBreath(Context context) {
        long now = System.currentTimeMillis();
        double perc = breathSettings.getBreathPosition(firstDraw, now);
        boolean iseven = breathSettings.isEvenBreath(firstDraw, now);
        int newbd = breathSettings.decBreath(context);
        if (!iseven) perc++;
        firstDraw = (long)(now -(breathSettings.getBreathDurationInMSec() * perc));
        return newbd;
    }
    public String getBreathDescr(){return breathSettings.getName();}
    public int getBreathDuration(){ return breathSettings.getBreathDuration(); }
    public void setOnBreathPhaseChange(OnBreathPhaseChange onBreathPhaseChange){this.onChangeListener = onBreathPhaseChange;}

    public void updateSettings() {
        // MainThread draws while holding the holder's lock, so the swap never lands mid-frame.
        synchronized (getHolder()) {
            breathSettings = new BreathSettings(getContext());
            path=null;
        }
    }

    public void start(){
        firstDraw = System.currentTimeMillis();
        paused = false;
    }

    public void stop(){
        paused = true;
    }

    public class MainThread extends Thread {

        /**
         * Volatile because setRunning is called from a different thread than the loop that reads
         * the flag.
         */
        private volatile boolean running;
        private SurfaceHolder surfaceHolder;
        private BreathRailView railView;


        public MainThread(SurfaceHolder surfaceHolder, BreathRailView railView) {
            super();
            this.surfaceHolder = surfaceHolder;
            this.railView = railView;

        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @SuppressLint("WrongCall")
        @Override
        public void run() {
            while (running) {
                Canvas canvas = null;

                // try locking the canvas for exclusive pixel editing
                // in the surface

                try {
                    // lockCanvas may return null, and onDraw then skips drawing but can still
                    // build the path.
                    canvas = this.surfaceHolder.lockCanvas();
                    synchronized (surfaceHolder) {
                        // render state to the screen
                        this.railView.onDraw(canvas);
                    }
                } finally {
                    // in case of an exception the surface is not left in
                    // an inconsistent state
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }

                }

            }
        }
    }
}
