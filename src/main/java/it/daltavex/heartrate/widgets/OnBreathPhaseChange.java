/*
 * Listener the rail view calls with each new breathing phase.
 */
package it.daltavex.heartrate.widgets;

import it.daltavex.heartrate.data.BreathSettings;

public interface OnBreathPhaseChange {
	public void onNewPhase(BreathSettings.BreathAction newPhase);

}
