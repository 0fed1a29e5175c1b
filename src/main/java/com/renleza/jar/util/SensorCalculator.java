/*
 * Collects accelerometer readings in blocks of 25. For each full block, it passes one entry of
 * S_Command.CommandIntensitys to the callback, chosen by the spread of the magnitudes. reset
 * starts a new empty block.
 */
package com.renleza.jar.util;

import android.hardware.SensorEvent;

import com.renleza.jar.constant.S_Command;

public class SensorCalculator {

	private int sampleCount;
	private double[] samples;
	private SensorCallback callback;

	public SensorCalculator(SensorCallback callback) {
		this.callback = callback;
		reset();
	}

	public void addAcceleration(SensorEvent event) {

		// Each axis is divided by 10 before the vector length is taken.
		samples[sampleCount] = Math.sqrt(Math.pow(event.values[0] / 10.0D, 2.0D)

				+ Math.pow(event.values[1] / 10.0D, 2.0D)

				+ Math.pow(event.values[2] / 10.0D, 2.0D));

		sampleCount += 1;

		if (sampleCount == 25) {

			int i = 0;

			double sum = 0.0D;

			for (int j = 0; j < 25; j++)

				sum += samples[j];

			double mean = sum / 25.0D;

			sum = 0.0D;

			for (i = 0; i < 25; i++)

				sum += (samples[i] - mean) * (samples[i] - mean);

			// standard deviation of the magnitudes, scaled to an intensity index
			sum = Math.sqrt(sum / 25.0D);

			// For example, a deviation of 0.12 gives index 2. Any index past the array uses its
			// last entry.
			i = (int) (20.0D * sum);

			if (i < S_Command.CommandIntensitys.length)

				callback.onCommand(S_Command.CommandIntensitys[i]);

			else

				callback.onCommand(S_Command.CommandIntensitys[(S_Command.CommandIntensitys.length - 1)]);

			// The block restarts, so readings never overlap between commands.
			sampleCount = 0;
		}

	}

	public void reset() {

		samples = new double[25];

		sampleCount = 0;

	}
}
