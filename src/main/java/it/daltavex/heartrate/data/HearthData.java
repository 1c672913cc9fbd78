/*
 * One sample pairing a red value with its real timestamp; the constructor leaves time and deriv at
 * zero.
 */
package it.daltavex.heartrate.data;

public class HearthData {

	public HearthData(long timeReal, double red) {
		this.red = red;
		time_real = timeReal;
	}

	public double red;
	public long time;
	public double deriv;
	public long time_real;
}
