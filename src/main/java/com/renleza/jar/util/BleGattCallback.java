package com.renleza.jar.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

/**
 * Translates GATT events into broadcasts; reads and writes the package-visible fields of BLEUtil.
 */
final class BleGattCallback extends BluetoothGattCallback {

	private BLEUtil util;

	BleGattCallback(BLEUtil bleUtil) {
		util = bleUtil;
	}

	public final void onCharacteristicChanged(
			BluetoothGatt paramBluetoothGatt,
			BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {
		Intent localIntent = new Intent(
				"com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		byte[] arrayOfByte = paramBluetoothGattCharacteristic.getValue();
		if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
			StringBuilder localStringBuilder = new StringBuilder(
					arrayOfByte.length);
			for (int i = 0; i < arrayOfByte.length; i++) {
				localStringBuilder.append(String.format("%02X ",
						new Object[] { Byte.valueOf(arrayOfByte[i]) }));
				// Flags DATA_WRONG when the byte before the last one is nonzero; this runs only
				// for arrays of at least two bytes.
				if ((i == -2 + arrayOfByte.length) && (arrayOfByte[i] != 0))
					localIntent.putExtra(
							"com.example.bluetooth.le.DATA_WRONG",
							"com.example.bluetooth.le.DATA_WRONG");
			}
			// The extra holds the bytes decoded with the default charset, a newline, then the same
			// bytes as space-separated hex such as "01 A0 ".
			localIntent.putExtra("com.example.bluetooth.le.EXTRA_DATA", new String(arrayOfByte)+"\n"+localStringBuilder.toString());
		}
		util.context.sendBroadcast(localIntent);
	}

	public final void onCharacteristicRead(
			BluetoothGatt paramBluetoothGatt,
			BluetoothGattCharacteristic paramBluetoothGattCharacteristic,
			int paramInt) {
		// Status 0 is GATT_SUCCESS; a failed read broadcasts nothing.
		if (paramInt == 0) {

			Intent localIntent = new Intent(
					"com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

			byte[] arrayOfByte = paramBluetoothGattCharacteristic.getValue();

			if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {

				StringBuilder localStringBuilder = new StringBuilder(
						arrayOfByte.length);

				for (int i = 0; i < arrayOfByte.length; i++) {
					localStringBuilder.append(String
							.format("%02X ",
									new Object[] { Byte.valueOf(arrayOfByte[i]) }));

					if ((i == -2 + arrayOfByte.length) && (arrayOfByte[i] != 0))

						localIntent.putExtra(
								"com.example.bluetooth.le.DATA_WRONG",
								"com.example.bluetooth.le.DATA_WRONG");

				}

				localIntent
						.putExtra("com.example.bluetooth.le.EXTRA_DATA",
								new String(arrayOfByte) + "\n"
										+ localStringBuilder.toString());

			}

			util.context.sendBroadcast(localIntent);

		}

	}

	public final void onCharacteristicWrite(
			BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic characteristic,
			int status) {
		Intent localIntent = new Intent("onCharacteristicWrite");
		localIntent.putExtra("status", status);
		localIntent.putExtra("stringBuilder", characteristic.getStringValue(0));
		util.context.sendBroadcast(localIntent);
	}

	public final void onConnectionStateChange(
			BluetoothGatt paramBluetoothGatt, int paramInt1, int paramInt2) {
		// Any non-success status counts as a failure: it broadcasts CONNECTFAIL and queues message
		// 1 on the reconnect handler. removeMessages first keeps at most one pending message.
		switch (paramInt1) {
		case BluetoothGatt.GATT_SUCCESS:
			switch (paramInt2) {
			case BluetoothGatt.STATE_CONNECTED:
				util.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTSUCCESS");
				// Uses the gatt passed in, which stays valid if BLEUtil's field is cleared meanwhile.
				paramBluetoothGatt.discoverServices();
				break;
			case BluetoothGatt.STATE_DISCONNECTED:
				util.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTFAIL");
				util.handler.removeMessages(1);
				util.handler.sendEmptyMessage(1);
				break;
			}
			break;

		default:

			util.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTFAIL");

			util.handler.removeMessages(1);

			util.handler.sendEmptyMessage(1);
		}
	}

	public final void onDescriptorWrite(
			BluetoothGatt paramBluetoothGatt,
			BluetoothGattDescriptor paramBluetoothGattDescriptor, int paramInt) {
	}

	public final void onReadRemoteRssi(BluetoothGatt paramBluetoothGatt,
			int paramInt1, int paramInt2) {
	}

	public final void onServicesDiscovered(BluetoothGatt paramBluetoothGatt,
			int paramInt) {

		switch (paramInt) {

		case BluetoothGatt.GATT_SUCCESS:
			// Matches by substring of the uuid text: "fff2" becomes the write target and "fff1"
			// gets notifications. If several match, the last "fff2" found wins.
			for (int ii = 0; ii < paramBluetoothGatt.getServices().size(); ii++) {
				for (int j = 0; j < ((BluetoothGattService) paramBluetoothGatt
						.getServices().get(ii)).getCharacteristics().size(); j++) {

					if (((BluetoothGattCharacteristic) ((BluetoothGattService) paramBluetoothGatt
							.getServices().get(ii)).getCharacteristics().get(j))
							.getUuid().toString().contains("fff2"))
						util.commandCharacteristic = ((BluetoothGattCharacteristic) ((BluetoothGattService) paramBluetoothGatt
								.getServices().get(ii)).getCharacteristics()
								.get(j));
					if (((BluetoothGattCharacteristic) ((BluetoothGattService) paramBluetoothGatt
							.getServices().get(ii)).getCharacteristics().get(j))
							.getUuid().toString().contains("fff1")) {
						util.setCharacteristicNotification(
								(BluetoothGattCharacteristic) ((BluetoothGattService) paramBluetoothGatt
										.getServices().get(ii))
										.getCharacteristics().get(j), true);
										
					}
				}
			}
			// Falls through into default, which is empty, so this broadcast runs only after
			// successful discovery.
			util.broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");

		default:

		}

	}

}
