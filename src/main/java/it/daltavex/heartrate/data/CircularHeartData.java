/*
 * Holds a fixed number of heart samples as a plot series, with the index as x and the sample's red
 * value as y; once full, CircularFifoQueue drops the oldest sample on each add. Adds, removes and
 * clears take the write lock, while a draw, or a caller between readlock and readunlock, holds the
 * read lock and blocks them until released.
 */
package it.daltavex.heartrate.data;

import android.graphics.Canvas;

import com.androidplot.Plot;
import com.androidplot.PlotListener;
import com.androidplot.xy.XYSeries;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections4.queue.CircularFifoQueue;

public class CircularHeartData extends CircularFifoQueue<HearthData> implements
		XYSeries, PlotListener {

	private static final long serialVersionUID = -7812950248114715308L;
	
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
	
	public CircularHeartData(int nofPointsInGraph) {
		super(nofPointsInGraph);
	}

	@Override
	public boolean add(HearthData element) {

		lock.writeLock().lock();
		boolean ret = super.add(element);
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
		return "Coherence";
	}

	@Override
	public Number getX(int indice) {
		return indice;
	}

	/**
	 * Out-of-range indexes give 0; this monitor is separate from the read-write lock, and the
	 * writers do not take it.
	 */
	@Override
	public Number getY(int indice) {
		synchronized (this) {
			Number number;
			if (size() > indice) {
				number = get(indice).red;
			} else {
				number = 0;
			}
			return number;
		}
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
	public HearthData remove() {

		lock.writeLock().lock();
		HearthData ret = super.remove();
		lock.writeLock().unlock();
		
		return ret;
	}

	public void readlock() {
		lock.readLock().lock();
		
	}

	public void readunlock() {
		lock.readLock().unlock();
	}

}
