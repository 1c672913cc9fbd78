/*
 * Defines the callbacks HeartRateActivity sends during a measurement, with times in ms from its
 * start.
 */
package it.daltavex.heartrate.data;

/**
 * What HeartRateActivity tells its subscribers (the graph fragments) as a measurement goes on.
 */
public interface newDataInterface {
	void onStartPreview();

	void onNewSensorData(long elapsedTime, double y);

	void debugOnNewCameraMin(long elapsedTime, double y);

	/**
	 * error is true for a refused interval; rrfrommill receives the beat time and rr the interval,
	 * both in ms.
	 */
	void debugOnNewRR(boolean error, long rrfrommill, long rr);

	void onNewRR();

	void onNewSpectrum();

	void onSettingsChanged();
}
