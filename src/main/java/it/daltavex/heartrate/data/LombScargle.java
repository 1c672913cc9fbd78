/*
 * Computes the spectrum of the RR series on a fixed grid of 103 frequencies and serves it to the
 * graph as an XYSeries. compute builds a whole new power array and swaps it in, while
 * getCoherenceScore and the getters only read the current one. clear puts back an all-zero array
 * for a new measurement.
 */
package it.daltavex.heartrate.data;

import com.androidplot.xy.XYSeries;

/**
 * Lomb-Scargle periodogram of an unevenly sampled series (the RR intervals against their own
 * times), on the fixed grid of the spectrum graph: 0 to 0.34 Hz in steps of 1/300 Hz. Every point
 * has power 0 until the first computation.
 */
public class LombScargle implements XYSeries {

	public static final double FREQUENCY_STEP = 1.0 / 300;
	public static final double MAX_FREQUENCY = 0.34;
	/**
	 * steps(0.34) = 102, so the grid has 103 points, from 0 to 102/300 Hz.
	 */
	private static final int SIZE = steps(MAX_FREQUENCY) + 1;

	/** The coherence peak is looked for in this band, and summed within PEAK_HALF_WIDTH of it. */
	private static final int PEAK_LOW = (int) Math.ceil(0.04 / FREQUENCY_STEP - 1e-9);
	private static final int PEAK_HIGH = steps(0.26);
	private static final int PEAK_HALF_WIDTH = steps(0.015);

	/**
	 * Replaced whole rather than written in place, and volatile, so a reader sees either the old
	 * array or the new one complete.
	 */
	private volatile double[] power = new double[SIZE];

	private static int steps(double frequency) {
		// The 1e-9 keeps a quotient such as 0.34 * 300 from landing just under 102 and being
		// floored to 101.
		return (int) Math.floor(frequency / FREQUENCY_STEP + 1e-9);
	}

	/**
	 * Computes the periodogram of values sampled at times (seconds), the mean taken out.
	 */
	public void compute(double[] times, double[] values) {
		int n = values.length;
		double mean = 0;
		for (double v : values) mean += v;
		mean /= n;

		double[] result = new double[SIZE];
		// Frequency 0 carries no power once the mean is taken out.
		for (int k = 1; k < SIZE; k++) {
			double omega = 2 * Math.PI * k * FREQUENCY_STEP;
			double sin2 = 0, cos2 = 0;
			for (double t : times) {
				sin2 += Math.sin(2 * omega * t);
				cos2 += Math.cos(2 * omega * t);
			}
			// tau is the Lomb-Scargle time offset that makes the sine and cosine sums independent
			// at this frequency.
			double tau = Math.atan2(sin2, cos2) / (2 * omega);

			double yc = 0, ys = 0, cc = 0, ss = 0;
			for (int i = 0; i < n; i++) {
				double c = Math.cos(omega * (times[i] - tau));
				double s = Math.sin(omega * (times[i] - tau));
				yc += (values[i] - mean) * c;
				ys += (values[i] - mean) * s;
				cc += c * c;
				ss += s * s;
			}
			// A zero cc or ss adds nothing instead of dividing by zero.
			result[k] = 0.5 * ((cc > 0 ? yc * yc / cc : 0) + (ss > 0 ? ys * ys / ss : 0));
		}
		power = result;
	}

	public void clear() {
		power = new double[SIZE];
	}

	/**
	 * The power within 0.015 Hz of the highest peak between 0.04 and 0.26 Hz, as a percentage of
	 * the power of the whole spectrum; 0 when the spectrum holds no power.
	 */
	public int getCoherenceScore() {
		// Reads the array once, so a compute running meanwhile cannot mix two spectra within one
		// score.
		double[] p = power;
		int peak = PEAK_LOW;
		for (int k = PEAK_LOW; k <= PEAK_HIGH; k++) {
			// Only a strictly higher bin moves the peak, so ties keep the lowest frequency and a
			// flat spectrum keeps PEAK_LOW.
			if (p[k] > p[peak]) peak = k;
		}
		double total = 0, band = 0;
		for (int k = 0; k < SIZE; k++) {
			total += p[k];
			if (Math.abs(k - peak) <= PEAK_HALF_WIDTH) band += p[k];
		}
		return total > 0 ? (int) Math.round(100 * band / total) : 0;
	}

	@Override
	public String getTitle() {
		return "Spectrum";
	}

	@Override
	public Number getX(int index) {
		return index * FREQUENCY_STEP;
	}

	@Override
	public Number getY(int index) {
		return power[index];
	}

	@Override
	public int size() {
		return SIZE;
	}
}
