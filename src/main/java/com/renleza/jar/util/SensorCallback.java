package com.renleza.jar.util;

/**
 * Receives the vibration intensity that SensorCalculator picks from the motion.
 */
public interface SensorCallback {

	/**
	 * The intensity is one byte. Values up to 100 stay positive.
	 */
	void onCommand(byte intensity);
}
