package it.daltavex.heartrate.data;

public class HearthData {

	/**
	 * Only red and time_real are set here; time and deriv start at zero.
	 */
	public HearthData(long time2, double data2) {
		red = data2;
		time_real = time2;
	}

	public double red;
	public long time;
	public double deriv;
	public long time_real;
}
