/*
 * Stores every interval but shows at most the newest 100 to the plot, since size is capped and
 * getX and getY offset their indexes into that window. x is the running sum of intervals in the
 * window and y is 60 divided by the interval, truncated. Writers take the write lock and a draw
 * holds the read lock.
 */
package it.daltavex.heartrate.data;

import android.graphics.Canvas;

import com.androidplot.Plot;
import com.androidplot.PlotListener;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RRQueue extends ArrayList<Double> implements XYSeries, PlotListener {

	private static final long serialVersionUID = 3066389135485286117L;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

	@Override
	public boolean add(Double element) {

		lock.writeLock().lock();
		boolean ret =  super.add(element);
		lock.writeLock().unlock();
		
		return ret;
	}

	@Override
	public void clear() {
		lock.writeLock().lock();
		super.clear();
		lock.writeLock().unlock();
	}


	@Override
	public String getTitle() {
		return "BPM";
	}

	@Override
	public Number getX(int index) {
		
		// With 130 stored values the window starts at 30, so index 0 reads element 30.
		int start = Math.max(0,realSize() - 100);
		
		double t = 0;
		for (int i = 0; i <= index; i++) {
			t += get(start + i).doubleValue();
		}
		return t;
	}

	@Override
	public Number getY(int index) {
		
		// An interval of 0.8 gives 75.
		return (int) (60.0 / get(Math.max(0,realSize() - 100) + index).doubleValue());
	}

	@Override
	public void onAfterDraw(Plot source, Canvas canvas) {
		lock.readLock().unlock();
	}

	@Override
	public void onBeforeDraw(Plot source, Canvas canvas) {		
		lock.readLock().lock();
	}

	public int realSize() {
		return super.size();
	}
	
	@Override
	public int size() {
		return Math.min(100, super.size());
	}

	/**
	 * Uses the full size, so it reads the newest value even beyond the window; an empty list
	 * throws IndexOutOfBoundsException.
	 */
	public Double getLast() {
		return get(super.size() - 1);
		
	}
}
