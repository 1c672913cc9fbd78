/*
 * Keeps the latest 100 heart-rate readings as a plot series, appending each reading and dropping
 * the oldest once there are more than 100. Adds and clears take the write lock, while the plot
 * holds the read lock from onBeforeDraw to onAfterDraw, so writers wait until the draw ends; the
 * accessors take no lock themselves.
 */
package it.daltavex.heartrate.data;

import android.graphics.Canvas;

import com.androidplot.Plot;
import com.androidplot.PlotListener;
import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BPMQueue implements XYSeries, PlotListener {

	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	
	ArrayList<BPM> bpmList = new ArrayList<BPM>(100);

	public void add(double time, int bpm) {

		lock.writeLock().lock();
		bpmList.add(new BPM(time, bpm));
		if (bpmList.size() > 100) {
			bpmList.remove(0);
		}
		lock.writeLock().unlock();
	}

	public void clear() {

		lock.writeLock().lock();
		bpmList.clear();
		lock.writeLock().unlock();
	}

	@Override
	public String getTitle() {
		return "BPM";
	}

	/**
	 * Returns the running sum of stored times up to and including index, so times 0.8 and 0.9 give
	 * x values 0.8 and 1.7.
	 */
	@Override
	public Number getX(int index) {
		
		double t = 0;
		for (int i = 0; i <= index; i++) {
			t += bpmList.get(i).time;
		}
		return t;
	}

	@Override
	public Number getY(int index) {
		
		return bpmList.get(index).bpm;
	}

	@Override
	public void onAfterDraw(Plot source, Canvas canvas) {
		lock.readLock().unlock();
	}

	@Override
	public void onBeforeDraw(Plot source, Canvas canvas) {
		lock.readLock().lock();
	}

	@Override
	public int size() {
		return bpmList.size();
	}

	class BPM {
		
		public BPM(double time, int bpm) {
			this.time = time;
			this.bpm = bpm;
		}
		
		double time;
		int bpm;
	}

}
