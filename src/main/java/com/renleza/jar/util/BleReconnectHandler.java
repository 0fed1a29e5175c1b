package com.renleza.jar.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Connects the same device again when BleGattCallback reports a lost connection (message 1),
 * through BLEUtil's reuse of the open gatt; a closed connection is left closed.
 */
final class BleReconnectHandler extends Handler {

	private BLEUtil util;

	BleReconnectHandler(BLEUtil bleUtil) {
		// Bound to the main looper, so reconnects run on the main thread whichever thread posts
		// the message.
		super(Looper.getMainLooper());
		util = bleUtil;
	}

	@Override
	public void handleMessage(Message msg) {
		// bluetoothGatt is null once the connection is closed, so no reconnect happens then.
		if (msg.what == 1 && util.bluetoothGatt != null) {
			util.connectDevice(util.deviceAddress);
		}
	}
}
