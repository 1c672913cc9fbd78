/*
 * Animates a ball image along a drawn track showing two breathing cycles, with timing taken from
 * BreathSettings, and highlights the label of the current phase. start() ends any running
 * animators and then calls init(). init() saves or restores the ball's position, draws the track
 * into the background bitmap when no path is cached, and builds two animator sets: an endlessly
 * repeating horizontal sweep and a chain of eight vertical phase steps. The sweep's start and
 * repeat callbacks restart the vertical chain so the two stay in step. updateSettings() reloads
 * the settings and clears the path, so the next start() redraws the track.
 */
package it.daltavex.heartrate.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.data.BreathSettings;

public class NewBreathRailView extends RelativeLayout {
	/**
	 * Holds the phase most recently passed to changePhase(); it starts as INSPIRE before any
	 * animation has run.
	 */
	BreathSettings.BreathAction lastBreathAction = BreathSettings.BreathAction.INSPIRE;
	private Paint paint;
	private Paint painttrack;
	private Path path;
	/**
	 * Holds only the horizontal sweep. The vertical chain in pallinoYAnimator is started by the
	 * sweep's listener, not by this set. init() replaces both on every call.
	 */
	private AnimatorSet pallinoAnimator;
	private AnimatorSet pallinoYAnimator;
	BreathSettings breathSettings;
	private OnBreathPhaseChange onChangeListener;
	private float startX = Float.NaN;
	private float startY;

	/**
	 * Every constructor loads the settings and inflates the rail layout into this view. This makes
	 * the ball, background and phase labels children, so init() and changePhase() can find them by
	 * id.
	 */
	public NewBreathRailView(Context context) {
		super(context, null);
		breathSettings = new BreathSettings(context);
		LayoutInflater.from(context).inflate(R.layout.railview, this, true);

	}

	public NewBreathRailView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		breathSettings = new BreathSettings(context);
		LayoutInflater.from(context).inflate(R.layout.railview, this, true);
	}

	public NewBreathRailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		breathSettings = new BreathSettings(context);
		LayoutInflater.from(context).inflate(R.layout.railview, this, true);
	}

	private void init() {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);

		painttrack = new Paint(Paint.ANTI_ALIAS_FLAG);
		painttrack.setColor(Color.WHITE);

		float inPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, getResources().getDisplayMetrics());

		painttrack.setStrokeWidth(inPixels);
		painttrack.setStyle(Paint.Style.STROKE);

		ImageView pallino = (ImageView) findViewById(R.id.pallino);

		ImageView background = (ImageView) findViewById(R.id.background);

		// A NaN startX means the position is not yet saved. The first call records the ball's
		// resting place, and later calls put it back there before new animators are built.
		if (Float.isNaN(startX)) {
			startX = pallino.getX(); // salvo
			startY = pallino.getY();
		} else {
			pallino.setX(startX); // ripristino
			pallino.setY(startY);
		}
		// Each cycle gets half the horizontal travel. The ints are divided before widening, so an
		// odd result is truncated: a 501 px background and a 40 px ball give 461 / 2 = 230.
		float path_width = (background.getWidth() - pallino.getWidth()) / 2;
		float path_height = background.getHeight() - pallino.getHeight();

		// The track bitmap is drawn only when no path is cached. Later start() calls reuse it
		// until updateSettings() sets path to null.
		if (path==null) {
			// The ball is moved by its top-left corner, so offsetting the track by half the ball's
			// size runs the line through the ball's centre.
			float path_margin_x = pallino.getWidth() / 2;
			float path_margin_y = pallino.getHeight() / 2;

			path = new Path();
			// The track starts at the bottom left, the same low point that a translationY of 0
			// gives the ball.
			path.moveTo(path_margin_x, path_margin_y + path_height);

			// disegno il tracciato di due cicli di respiro

			path.lineTo(
					(float) (path_margin_x + (path_width
							* breathSettings.getBreathInspire())),
					path_margin_y);
			// Inspire, hold and expire values are scaled by path_width to give x positions within
			// a cycle. With path_width 200 and getBreathInspire() 0.4, the top of the climb falls
			// at margin + 80.
			path.lineTo(
					(float) (path_margin_x + (path_width
							* breathSettings.getBreathHold1())),
					path_margin_y);
			path.lineTo(
					(float) (path_margin_x + (path_width
							* (breathSettings.getBreathExpire()))),
					path_margin_y + path_height);

			// A flat segment at the bottom finishes the first cycle at one full path_width.
			path.lineTo(path_margin_x + path_width, path_margin_y + path_height);

			// The second cycle repeats the same points shifted right by one path_width, through
			// the factor 1 + value.
			path.lineTo(
					(float) (path_margin_x + (path_width * (1.
							+ breathSettings.getBreathInspire()))),
					path_margin_y);
			path.lineTo(
					(float) (path_margin_x + (path_width * (1.
							+ breathSettings.getBreathHold1()))),
					path_margin_y);
			path.lineTo(
					(float) (path_margin_x + (path_width * (1.
							+ breathSettings.getBreathExpire()))),
					path_margin_y + path_height);

			path.lineTo(path_margin_x + (path_width * 2), path_margin_y
					+ path_height);

			// RGB_565 has no alpha channel, so the bitmap is opaque. It must have nonzero size:
			// createBitmap throws if the background has not been laid out yet.
			Bitmap tempBitmap = Bitmap.createBitmap(background.getWidth(),
					background.getHeight(), Bitmap.Config.RGB_565);
			Canvas tempCanvas = new Canvas(tempBitmap);

			tempCanvas.drawPath(path, painttrack);
			background.setImageDrawable(new BitmapDrawable(getResources(),
					tempBitmap));
		}
		// translationX is measured from the ball's layout position, so the ball crosses the
		// background's full width less its own width. This spans both cycles of the track.
		ObjectAnimator animatorX = ObjectAnimator.ofFloat(pallino,
				"translationX", background.getWidth()
						- pallino.getWidth());

		animatorX.setRepeatCount(ValueAnimator.INFINITE);
		// The sweep covers two cycles, so it lasts twice one breath. For example, 6000 ms per
		// breath gives a 12000 ms sweep.
		animatorX.setDuration(breathSettings.getBreathDurationInMSec() * 2);
		animatorX.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// Starting the vertical chain together with the sweep lines up the ball's height
				// with its horizontal position from the first frame.
				pallinoYAnimator.start();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				// The chain can still be on its last frame here, and start() does not restart a
				// running set.
				pallinoYAnimator.end();
				pallinoYAnimator.start();
			}
		});

		// 1:
		ObjectAnimator animatorInspire = ObjectAnimator.ofFloat(pallino,
				"translationY", -path_height);
		// Moving to -path_height lifts the ball from the bottom of the track to the top.
		animatorInspire.setDuration(breathSettings.getBreathInspireMsec());
		animatorInspire.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// A phase with zero duration, such as a hold set to 0 ms, is passed over without
				// highlighting its label or notifying the listener.
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.INSPIRE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// 2:
		ObjectAnimator animatorHold1 = ObjectAnimator.ofFloat(pallino,
				"translationY", -path_height);
		// Animating to the same -path_height the inspire step reached keeps the ball at the top
		// for the hold, matching the flat top segment.
		animatorHold1.setDuration(breathSettings.getBreathHold1Msec());
		animatorHold1.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.HOLD1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// 3:
		ObjectAnimator animatorExpire = ObjectAnimator.ofFloat(pallino,
				"translationY", 0);
		// Returning translationY to 0 brings the ball back to its starting height, matching the
		// downward segment.
		animatorExpire.setDuration(breathSettings.getBreathExpireMsec());
		animatorExpire.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.EXHALE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// 4:
		ObjectAnimator animatorHold2 = ObjectAnimator.ofFloat(pallino,
				"translationY", 0);
		// Staying at 0 holds the ball at the bottom until the cycle ends.
		animatorHold2.setDuration(breathSettings.getBreathHold2Msec());
		animatorHold2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.HOLD2);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// 1:
		ObjectAnimator animatorInspire2 = ObjectAnimator.ofFloat(pallino,
				"translationY", -path_height);
		// The second four steps repeat the cycle, so the vertical chain spans the same two cycles
		// as the sweep and the track.
		animatorInspire2.setDuration(breathSettings.getBreathInspireMsec());
		animatorInspire2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.INSPIRE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// 2:
		ObjectAnimator animatorHold1_2 = ObjectAnimator.ofFloat(pallino,
				"translationY", -path_height);
		animatorHold1_2.setDuration(breathSettings.getBreathHold1Msec());
		animatorHold1_2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.HOLD1);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// 3:
		ObjectAnimator animatorExpire2 = ObjectAnimator.ofFloat(pallino,
				"translationY", 0);
		animatorExpire2.setDuration(breathSettings.getBreathExpireMsec());
		animatorExpire2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.EXHALE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// 4:
		ObjectAnimator animatorHold2_2 = ObjectAnimator.ofFloat(pallino,
				"translationY", 0);
		animatorHold2_2.setDuration(breathSettings.getBreathHold2Msec());
		animatorHold2_2.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				if (animation.getDuration() > 0)
					changePhase(BreathSettings.BreathAction.HOLD2);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});

		// Each play().after() links a step to the one before it, giving a strict sequence of eight
		// steps that starts with animatorInspire.
		pallinoYAnimator = new AnimatorSet();
		pallinoYAnimator.play(animatorHold1).after(animatorInspire);
		pallinoYAnimator.play(animatorExpire).after(animatorHold1);
		pallinoYAnimator.play(animatorHold2).after(animatorExpire);
		pallinoYAnimator.play(animatorInspire2).after(animatorHold2);
		pallinoYAnimator.play(animatorHold1_2).after(animatorInspire2);
		pallinoYAnimator.play(animatorExpire2).after(animatorHold1_2);
		pallinoYAnimator.play(animatorHold2_2).after(animatorExpire2);

		// A linear interpolator on the set applies to its children, so the ball moves at constant
		// speed along each straight segment.
		pallinoYAnimator.setInterpolator(new LinearInterpolator());

		pallinoAnimator = new AnimatorSet();
		pallinoAnimator.setInterpolator(new LinearInterpolator());
		pallinoAnimator.play(animatorX);
		pallinoAnimator.start();
		this.setFocusable(true);
	}


	/**
	 * Returns whatever incBreath() reports. start() then rebuilds the animators so the new timing
	 * applies. The cached track path is left as it was.
	 */
	public int increaseBreath(Context context) {
		int newbd = breathSettings.incBreath(context);
		start();// reinit

		return newbd;
	}

	public int decreaseBreath(Context context) {
		int newbd = breathSettings.decBreath(context);
		start();// reinit

		return newbd;
	}

	public String getBreathDescr() {
		return breathSettings.getName();
	}

	public int getBreathDuration() {
		return breathSettings.getBreathDuration();
	}


	public void setOnBreathPhaseChange(OnBreathPhaseChange onBreathPhaseChange) {
		onChangeListener = onBreathPhaseChange;
	}

	/**
	 * Nothing restarts here. The new settings and a redrawn track take effect only on the next
	 * start().
	 */
	public void updateSettings() {
		breathSettings = new BreathSettings(getContext());    // rileggo le preference
		path=null;
	}

	/**
	 * stop() runs first so the old sets finish before init() replaces the fields. init() reads
	 * view sizes and positions, so this must be called after layout.
	 */
	public void start() {
		stop();
		init();
	}

	/**
	 * end() jumps each animation to its end value instead of freezing it, and either set may still
	 * be null if start() has never run.
	 */
	public void stop() {
		if (pallinoAnimator != null)
			pallinoAnimator.end();
		if (pallinoYAnimator != null)
			pallinoYAnimator.end();
	}

	class MyAnimator extends Animator {
		@Override
		public long getDuration() {
			return 0;
		}

		@Override
		public long getStartDelay() {
			return 0;
		}

		@Override
		public boolean isRunning() {
			return false;
		}

		@Override
		public void setInterpolator(TimeInterpolator value) {
		}

		@Override
		public void setStartDelay(long startDelay) {
		}

		@Override
		public Animator setDuration(long duration) {
			return null;
		}
	}

	/**
	 * Colours the label of the new phase with current_breath and the other three with
	 * other_breath. INSPIRE maps to the label with id inflate.
	 */
	private void changePhase(BreathSettings.BreathAction newphase) {
		switch (newphase) {

			case EXHALE:
				((TextView) findViewById(R.id.inflate)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.hold1)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.hold2)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.exhale)).setTextColor(
						getResources().getColor(R.color.current_breath));

				break;
			case INSPIRE:
				((TextView) findViewById(R.id.inflate)).setTextColor(
						getResources().getColor(R.color.current_breath));
				((TextView) findViewById(R.id.hold1)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.hold2)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.exhale)).setTextColor(
						getResources().getColor(R.color.other_breath));
				break;
			case HOLD1:
				((TextView) findViewById(R.id.inflate)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.hold1)).setTextColor(
						getResources().getColor(R.color.current_breath));
				((TextView) findViewById(R.id.hold2)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.exhale)).setTextColor(
						getResources().getColor(R.color.other_breath));
				break;
			case HOLD2:
				((TextView) findViewById(R.id.inflate)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.hold1)).setTextColor(
						getResources().getColor(R.color.other_breath));
				((TextView) findViewById(R.id.hold2)).setTextColor(
						getResources().getColor(R.color.current_breath));
				((TextView) findViewById(R.id.exhale)).setTextColor(
						getResources().getColor(R.color.other_breath));
				break;
		}
		// The phase is recorded before the listener runs, so a listener that reads
		// lastBreathAction sees the new value.
		lastBreathAction = newphase;
		if (onChangeListener != null)
			onChangeListener.onNewPhase(newphase);
	}

}
