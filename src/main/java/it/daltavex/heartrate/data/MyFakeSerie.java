/*
 * Draws a fixed 100-point bell curve: x runs from -4 to 3.92 and y is max times exp(-2x²), peaking
 * at max at index 50.
 */
package it.daltavex.heartrate.data;

import com.androidplot.xy.XYSeries;

public class MyFakeSerie implements XYSeries {

	private int max;

	@Override
	public String getTitle() {
		return "Coherence";
	}

	@Override
	public Number getX(int index) {
		
		return 8 * (Double.valueOf(index)/size() - 0.5);
	}

	@Override
	public Number getY(int index) {

		double x = getX(index).doubleValue();
		return max * Math.exp(-2 * x * x);
	}

	@Override
	public int size() {
		return 100;
	}

	/**
	 * Unboxing throws NullPointerException when last is null.
	 */
	public void setMax(Integer last) {
		max = last;
		
	}

}
