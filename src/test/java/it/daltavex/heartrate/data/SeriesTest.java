/*
 * Checks the data series under Robolectric: the LombScargle spectrum of an RR series modulated at
 * a breathing rate must peak there and outscore random jitter, and the RR, BPM and sample queues
 * must cap what they keep while still reading what was added.
 */
package it.daltavex.heartrate.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    /** The periodogram of RR intervals that follow rr(i), against their own times. */
    private static LombScargle spectrum(double[] rr) {
        double[] times = new double[rr.length];
        double t = 0;
        // Each beat is stamped at the running sum of intervals, so rr {0.8, 0.9} gives times {0.8,
        // 1.7}.
        for (int i = 0; i < rr.length; i++) times[i] = t += rr[i];
        LombScargle spectrum = new LombScargle();
        spectrum.compute(times, rr);
        return spectrum;
    }

    @Test
    public void aSeriesModulatedAtTheBreathingFrequencyPeaksThereAndScoresHigher() {
        double[] modulated = new double[100];
        double[] jittered = new double[100];
        Random random = new Random(7);
        double t = 0;
        for (int i = 0; i < 100; i++) {
            // Breathing at 0.1 Hz, one breath every 10 s.
            modulated[i] = 0.8 + 0.05 * Math.sin(2 * Math.PI * 0.1 * t);
            // Advancing t by the interval just made samples the sine at the same beat times that
            // spectrum() rebuilds.
            t += modulated[i];
            jittered[i] = 0.8 + 0.05 * random.nextGaussian();
        }
        LombScargle breathing = spectrum(modulated);
        int peak = 0;
        for (int i = 0; i < breathing.size(); i++) {
            if (breathing.getY(i).doubleValue() > breathing.getY(peak).doubleValue()) peak = i;
        }
        assertEquals(0.1, breathing.getX(peak).doubleValue(), 1.0 / 300);
        assertEquals(0.34, breathing.getX(breathing.size() - 1).doubleValue(), 1e-9);
        int score = breathing.getCoherenceScore();
        assertTrue(score > 60);
        assertTrue(score > spectrum(jittered).getCoherenceScore() + 30);
        // Before any computation the spectrum holds no power, and scores 0.
        assertEquals(0, new LombScargle().getCoherenceScore());
    }

    @Test
    public void seriesRules() {
        RRQueue rr = new RRQueue();
        for (int i = 0; i < 150; i++) rr.add(0.5 + i / 1000.0);
        // Only the last 100 intervals, 0.550 to 0.649, are kept, while realSize still counts all
        // 150 adds.
        assertEquals(100, rr.size());
        assertEquals(150, rr.realSize());
        assertEquals(0.55, rr.getX(0).doubleValue(), 1e-9);
        // X sums the kept intervals only, starting from the first kept one.
        assertEquals(0.55 + 0.551, rr.getX(1).doubleValue(), 1e-9);
        assertEquals(109, rr.getY(0)); // 60 / 0.55
        assertEquals(0.649, rr.getLast(), 1e-9);

        BPMQueue bpm = new BPMQueue();
        for (int i = 0; i < 120; i++) bpm.add(1.0, i);
        assertEquals(100, bpm.size());
        // The last 100 of 120 adds remain, so the first kept Y is its second argument 20, and X
        // sums the 1.0 first arguments: 1.0, then 2.0.
        assertEquals(20, bpm.getY(0));
        assertEquals(2.0, bpm.getX(1).doubleValue(), 1e-9);

        CircularHeartData samples = new CircularHeartData(3);
        for (int i = 0; i < 4; i++) samples.add(new HearthData(i, 100 + i));
        assertEquals(3, samples.size());
        // The oldest of four samples is dropped, so index 0 holds the one built with 1 and 101; an
        // index past the end reads 0.
        assertEquals(101.0, samples.getY(0));
        assertEquals(0, samples.getY(5));
    }
}
