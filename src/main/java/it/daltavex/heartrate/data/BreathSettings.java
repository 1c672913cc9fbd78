/*
 * Builds one breathing cycle from preferences: a preset or a parsed custom ratio sets four phase
 * fractions and three cumulative phase ends. The cycle length comes from a stored number of
 * seconds. Callers turn elapsed milliseconds into a cycle position, then into the current phase
 * and a 0 to 1 level for drawing.
 */
package it.daltavex.heartrate.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.daltavex.heartrate.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BreathSettings {

	public static enum BreathAction {
		INSPIRE, HOLD1, EXHALE, HOLD2
	};

	/**
	 * Cycle length in milliseconds; preferences hold it in whole seconds.
	 */
	private int breathDuration = 9000;

	/**
	 * Cumulative phase ends as fractions of the cycle; these defaults remain only when a custom
	 * ratio does not match the pattern.
	 */
	double inspireTime = 0.4;
	double hold1Time = 0.5;
	double expireTime = 0.9;
	
	public double mInspirePercentage = 0.4;
	public double mHold1Percentage = 0.1;
	public double mExpirePercentage = 0.4;
	public double mHold2Percentage = 0.1;

	String name = "Custom";

	public BreathSettings(Context context) {

		String breathType = PreferenceManager.getDefaultSharedPreferences(
				context).getString("breath", "relax");
		

		// Relax, 4:1:8:4 over 17, gives phase ends of about 0.235, 0.294 and 0.765.
		if ("relax".equals(breathType)) {
			mInspirePercentage = (double)4/17;
			mHold1Percentage =  (double)1/17;
			mExpirePercentage = (double)8/17;
			mHold2Percentage =  (double)4/17;
			inspireTime = mInspirePercentage;
			hold1Time = inspireTime + mHold1Percentage;
			expireTime = hold1Time + mExpirePercentage;

			name = context.getString(R.string.relax);
		}

		else if ("energy".equals(breathType)) {
			mInspirePercentage = (double)6/17;
			mHold1Percentage =  (double)4/17;
			mExpirePercentage = (double)6/17;
			mHold2Percentage =  (double)1/17;
			inspireTime = mInspirePercentage;
			hold1Time = inspireTime + mHold1Percentage;
			expireTime = hold1Time + mExpirePercentage;

			name = context.getString(R.string.energy);
		}

		else if ("balanced".equals(breathType)) {
			mInspirePercentage = (double)2/7;
			mHold1Percentage =  (double)1/7;
			mExpirePercentage = (double)4/7;
			mHold2Percentage =  (double)0/7;
			inspireTime = mInspirePercentage;
			hold1Time = inspireTime + mHold1Percentage;
			expireTime = hold1Time + mExpirePercentage;

			name = context.getString(R.string.balanced);
		}

		else {
			name = context.getString(R.string.custom_breath);

			String custom_breath = PreferenceManager.getDefaultSharedPreferences(context).getString("custom_breath", "3 2 3 2");

			NumberFormat format = NumberFormat.getInstance(Locale.US);
			// Needs exactly four unsigned decimals separated by single spaces; otherwise the
			// defaults above are kept.
			Pattern p = Pattern.compile("([0-9]*\\.?[0-9]+) ([0-9]*\\.?[0-9]+) ([0-9]*\\.?[0-9]+) ([0-9]*\\.?[0-9]+)");
			Matcher m = p.matcher(custom_breath);

			if (m.matches()) {
				
				try {
					
					// Each value is divided by the sum, so "3 2 3 2" gives 0.3, 0.2, 0.3, 0.2 and
					// phase ends 0.3, 0.5 and 0.8.
					float total = format.parse(m.group(1)).floatValue() + format.parse(m.group(2)).floatValue() + format.parse(m.group(3)).floatValue() + format.parse(m.group(4)).floatValue();

					this.mInspirePercentage =  format.parse(m.group(1)).floatValue()/total;
					this.mHold1Percentage =  format.parse(m.group(2)).floatValue()/total;
					this.mExpirePercentage = format.parse(m.group(3)).floatValue()/total;
					this.mHold2Percentage = format.parse(m.group(4)).floatValue()/total;
					inspireTime = mInspirePercentage;
					hold1Time = inspireTime + mHold1Percentage;
					expireTime = hold1Time + mExpirePercentage;

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}
		
		// Hold2 is recomputed as the remainder, so the four fractions sum to 1 whichever branch
		// ran.
		this.mHold2Percentage = 1 - this.mInspirePercentage - this.mHold1Percentage - this.mExpirePercentage;

		breathDuration = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("breath_duration", 9) * 1000;

	}

	/**
	 * Only stores the ratio, rounded to two decimals, and selects the custom type; this object
	 * keeps its current values.
	 */
	public void setCustomBreath(Context context, float insp, float hold1,
			float exp, float hold2) {

		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		edit.putString("breath", "custom");
		edit.putString("custom_breath", String.format(Locale.US, "%.2f %.2f %.2f %.2f", insp, hold1, exp, hold2));

		edit.commit();
	}

	public int getBreathDurationInMSec() {
		return breathDuration;
	}

	public double getBreathInspire() {
		return inspireTime;
	}

	public double getBreathHold1() {
		return hold1Time;
	}

	public double getBreathExpire() {
		return expireTime;
	}

	/**
	 * Status is a fraction of the cycle; with relax, 0.5 lies between 0.294 and 0.765 and gives
	 * EXHALE.
	 */
	public BreathAction getBreathAction(double status) {

		if (status < getBreathInspire()) {
			return BreathAction.INSPIRE;
		}

		if (status < getBreathHold1()) {
			return BreathAction.HOLD1;
		}

		if (status < getBreathExpire()) {
			return BreathAction.EXHALE;
		}

		return BreathAction.HOLD2;
	}

	/**
	 * The level falls from 1 to 0 while inhaling, stays 0 in the first hold, rises back to 1 while
	 * exhaling and stays 1 after.
	 */
	private double getBreathActionPercentage(double status) {

		if (status < getBreathInspire()) {
			return 1 - status / getBreathInspire();
		}

		if (status < getBreathHold1()) {
			return 0;
		}

		if (status < getBreathExpire()) {
			return 1 - (getBreathExpire() - status)
					/ (getBreathExpire() - getBreathHold1());
		}

		return 1;
	}

	/**
	 * With a 9000 ms cycle, 20250 ms elapsed leaves 2250 ms, giving 0.25; a negative elapsed time
	 * gives a negative fraction, because Java's remainder keeps the dividend's sign.
	 */
	public double getBreathPosition(long firstDraw, long now) {
		long position = (now - firstDraw) % getBreathDurationInMSec();
		return ((double) position) / getBreathDurationInMSec();
	}

	public double getBreathXPosition(long firstDraw, long now) {
		long position = (now - firstDraw) % getBreathDurationInMSec();
		return ((double) position) / getBreathDurationInMSec();
	}

	public double getBreathYPosition(long firstDraw, long now) {
		double position = getBreathPosition(firstDraw, now);
		return getBreathActionPercentage(position);
	}

	/**
	 * True in the first cycle of each pair: with 9000 ms, 12000 ms elapsed leaves 12000 of 18000,
	 * a ratio of 1.33, so false.
	 */
	public boolean isEvenBreath(long firstDraw, long now) {
		long position = (now - firstDraw) % (2 * getBreathDurationInMSec());
		return (((double) position) / getBreathDurationInMSec()) < 1.0;
	}

	/**
	 * Steps by one second up to 30 and saves the new value; at the limit nothing is saved and the
	 * current seconds are returned.
	 */
	public int incBreath(Context context) {

		if (breathDuration < 30000) {
			breathDuration += 1000;

			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putInt("breath_duration", breathDuration / 1000).commit();

		}

		return breathDuration / 1000;
	}

	/**
	 * Steps down by one second to a floor of 4.
	 */
	public int decBreath(Context context) {

		if (breathDuration > 4000) {
			breathDuration -= 1000;

			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putInt("breath_duration", breathDuration / 1000).commit();
		}

		return breathDuration / 1000;

	}

	public int getBreathDuration() {
		return breathDuration / 1000;
	}

	public String getName() {
		return name;
	}

	/**
	 * Percentages are truncated, so relax shows 23% 5% 47% 23%, which sums to 98.
	 */
	public String getBreathPeriods() {

		return String.format("%d%% %d%% %d%% %d%%",
				(int) (100 * inspireTime), (int) (100 * (hold1Time - inspireTime)),
				(int) (100 * (expireTime - hold1Time)),
				(int) (100 * (1 - expireTime)));

	}
	
	/**
	 * Truncated to whole milliseconds; with relax and 9000 ms, inhale gives 2117, the first hold
	 * 529 and exhale 4235.
	 */
	public long getBreathInspireMsec() {
		return (long) (breathDuration * mInspirePercentage);
	}
	
	public long getBreathHold1Msec() {
		return (long) (breathDuration * mHold1Percentage);
	}
	
	public long getBreathExpireMsec() {
		return (long) (breathDuration * mExpirePercentage);
	}
	
	/**
	 * Hold2 takes the rest, here 2119, so the four phases add up to the full cycle.
	 */
	public long getBreathHold2Msec() {
		return this.getBreathDurationInMSec() - this.getBreathInspireMsec() - this.getBreathHold1Msec() -  this.getBreathExpireMsec();
	}

}
