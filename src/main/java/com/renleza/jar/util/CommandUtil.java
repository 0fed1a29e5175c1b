package com.renleza.jar.util;

import android.content.Context;

/**
 * Commands for the device as 8-byte frames laid out as the scale's own: a head byte, the command
 * code, its arguments from byte 2 on and the low byte of the sum of the first seven as checksum.
 */
public class CommandUtil {

	private static final byte HEAD = (byte) 0xAC;
	private static final byte CODE_BIND = 0x01;
	private static final byte CODE_VIBRATE = 0x02;

	/**
	 * Binds the device to this app: bytes 2 to 5 hold the hash of its package name.
	 */
	public static byte[] getBindCommand(Context context) {
		int id = context.getPackageName().hashCode();
		// Low byte first: a hash of 0x12345678 gives bytes 78 56 34 12.
		return frame(CODE_BIND, (byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) (id >> 24));
	}

	public static byte[] getVibrateCommand(Context context, byte intensity, byte duration) {
		return frame(CODE_VIBRATE, intensity, duration);
	}

	/**
	 * Bytes 1 to 6 take the code plus up to five arguments. A seventh value would be overwritten
	 * by the checksum, and more would throw ArrayIndexOutOfBoundsException. Unused bytes stay 0.
	 */
	private static byte[] frame(byte... codeAndArguments) {
		byte[] cmd = new byte[8];
		cmd[0] = HEAD;
		System.arraycopy(codeAndArguments, 0, cmd, 1, codeAndArguments.length);
		int sum = 0;
		for (int i = 0; i < 7; i++) {
			// Masking adds bytes from 0x80 up as 128 to 255 rather than as negatives.
			sum += cmd[i] & 0xFF;
		}
		// Keeps the low byte of the sum. A vibrate of intensity 50 and duration 3 gives 172 + 2 +
		// 50 + 3 = 227, which is 0xE3.
		cmd[7] = (byte) sum;
		return cmd;
	}
}
