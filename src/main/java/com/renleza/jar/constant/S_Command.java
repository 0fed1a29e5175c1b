package com.renleza.jar.constant;

public class S_Command {

	/**
	 * Vibration intensity in percent for each motion level, 0 at rest to 100 at the strongest.
	 */
	public static final byte[] CommandIntensitys = { 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55,
			60, 65, 70, 75, 80, 85, 90, 95, 100 };
}
