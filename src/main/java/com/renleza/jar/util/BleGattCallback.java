/*
 * Turns GATT events from the connection opened by BLEUtil into app broadcasts through BLEUtil's
 * context. For data, the broadcast carries the bytes as text and as hex. When services are
 * discovered, it stores the command characteristic in BLEUtil and enables notifications. A lost or
 * failed connection posts message 1 to BLEUtil's handler.
 */
package com.renleza.jar.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;

final class BleGattCallback extends BluetoothGattCallback {

	private BLEUtil util;

	BleGattCallback(BLEUtil bleUtil) {
		util = bleUtil;
	}

	/**
	 * For example, bytes 41 00 0A give the hex string "41 00 0A ". If the second-to-last byte were
	 * not zero, the DATA_WRONG extra would also be added. An empty value is still broadcast, but
	 * without extras.
	 */
	public final void onCharacteristicChanged(
			BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(
				"com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		byte[] data = characteristic.getValue();
		if ((data != null) && (data.length > 0)) {
			// The capacity is only a starting size; each byte adds three characters.
			StringBuilder hexBuilder = new StringBuilder(
					data.length);
			for (int i = 0; i < data.length; i++) {
				hexBuilder.append(String.format("%02X ", data[i]));
				if ((i == data.length - 2) && (data[i] != 0))
					intent.putExtra(
							"com.example.bluetooth.le.DATA_WRONG",
							"com.example.bluetooth.le.DATA_WRONG");
			}
			// The bytes are decoded with the platform's default charset, followed by the hex form.
			intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", new String(data)+"\n"+hexBuilder.toString());
		}
		util.context.sendBroadcast(intent);
	}

	public final void onCharacteristicRead(
			BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic,
			int status) {
		// A failed read broadcasts nothing.
		if (status == BluetoothGatt.GATT_SUCCESS) {

			Intent intent = new Intent(
					"com.example.bluetooth.le.ACTION_DATA_AVAILABLE");

			byte[] data = characteristic.getValue();

			if ((data != null) && (data.length > 0)) {

				StringBuilder hexBuilder = new StringBuilder(
						data.length);

				for (int i = 0; i < data.length; i++) {
					hexBuilder.append(String
							.format("%02X ", data[i]));

					if ((i == data.length - 2) && (data[i] != 0))

						intent.putExtra(
								"com.example.bluetooth.le.DATA_WRONG",
								"com.example.bluetooth.le.DATA_WRONG");

				}

				intent
						.putExtra("com.example.bluetooth.le.EXTRA_DATA",
								new String(data) + "\n"
										+ hexBuilder.toString());

			}

			util.context.sendBroadcast(intent);

		}

	}

	public final void onCharacteristicWrite(
			BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic characteristic,
			int status) {
		Intent intent = new Intent("onCharacteristicWrite");
		intent.putExtra("status", status);
		// Sends back the written value decoded as a string from offset 0.
		intent.putExtra("stringBuilder", characteristic.getStringValue(0));
		util.context.sendBroadcast(intent);
	}

	public final void onConnectionStateChange(
			BluetoothGatt gatt, int status, int newState) {
		// Any non-success status counts as a failure, whatever newState says.
		switch (status) {
		case BluetoothGatt.GATT_SUCCESS:
			switch (newState) {
			case BluetoothGatt.STATE_CONNECTED:
				util.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTSUCCESS");
				// Uses the gatt passed in, which stays valid if BLEUtil's field is cleared meanwhile.
				gatt.discoverServices();
				break;
			case BluetoothGatt.STATE_DISCONNECTED:
				util.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTFAIL");
				// Removing before sending keeps at most one message 1 pending.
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
			BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
	}

	public final void onReadRemoteRssi(BluetoothGatt gatt,
			int rssi, int status) {
	}

	public final void onServicesDiscovered(BluetoothGatt gatt,
			int status) {

		switch (status) {

		case BluetoothGatt.GATT_SUCCESS:
			for (int i = 0; i < gatt.getServices().size(); i++) {
				for (int j = 0; j < gatt
						.getServices().get(i).getCharacteristics().size(); j++) {

					// Matching is by substring of the UUID text; if several match, the last one
					// wins.
					if (gatt
							.getServices().get(i).getCharacteristics().get(j)
							.getUuid().toString().contains("fff2"))
						util.commandCharacteristic = gatt
								.getServices().get(i).getCharacteristics()
								.get(j);
					if (gatt
							.getServices().get(i).getCharacteristics().get(j)
							.getUuid().toString().contains("fff1")) {
						// This goes through BLEUtil's own gatt, not the gatt passed in.
						util.setCharacteristicNotification(
								gatt
										.getServices().get(i)
										.getCharacteristics().get(j), true);
										
					}
				}
			}
			util.broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");

		default:

		}

	}

}
