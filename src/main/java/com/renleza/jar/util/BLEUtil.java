/*
 * Manages one Bluetooth LE GATT connection to a device. initialize obtains the manager and
 * adapter, and connect or connectDevice open a GATT that reports to BleGattCallback. That callback
 * stores the command characteristic and turns on notifications once services are found.
 * bindDevice, shake and writeCharacteristic then send CommandUtil bytes through it. Connection
 * changes leave as broadcasts. initialize must run first, and writes do nothing until services
 * have been discovered.
 */
package com.renleza.jar.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.util.List;

public class BLEUtil {
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothDevice bluetoothDevice;
	/**
	 * Fields without a modifier are shared with BleGattCallback in this package.
	 */
	BluetoothGatt bluetoothGatt;
	Context context;
	private String deviceName;
	String deviceAddress;
	/**
	 * BleGattCallback posts message 1 here after a disconnect or a failed connection.
	 */
	Handler handler = new BleReconnectHandler(this);
	/**
	 * Filled by BleGattCallback.onServicesDiscovered; null until then.
	 */
	BluetoothGattCharacteristic commandCharacteristic;

	public BLEUtil(Context context) {
		this.context = context;
	}

	final void broadcastAction(String action) {
		context.sendBroadcast(new Intent(action));
	}

	/**
	 * Returns whether a connection attempt started. The same address with a live gatt reconnects
	 * that gatt; any other address builds a new one. It fails when initialize has not set the
	 * adapter or the address is null.
	 */
	final boolean connectDevice(String address) {
		boolean started = true;
		if ((bluetoothAdapter == null) || (address == null)) {
			started = false;
		} else {
			if ((deviceAddress != null) && (address.equals(deviceAddress))
					&& (bluetoothGatt != null)) {
				started = bluetoothGatt.connect();
			} else {
				bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
				if (bluetoothDevice == null) {
					started = false;
					Toast.makeText(context, "device == null", Toast.LENGTH_LONG).show();
				} else {
					// autoConnect false asks for a direct connection instead of waiting for the
					// device to appear.
					bluetoothGatt = bluetoothDevice.connectGatt(
							context, false, gattCallback);
					deviceAddress = address;
					deviceName = bluetoothDevice.getName();
					broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
				}
			}
		}
		return started;
	}

	/**
	 * Field initializers run before the constructor body, so this callback exists from the start.
	 */
	private final BluetoothGattCallback gattCallback = new BleGattCallback(
			this);

	public void bindDevice() {
		byte[] cmd = CommandUtil.getBindCommand(context);
		writeCharacteristic(cmd);
	}

	/**
	 * Works like connectState but also broadcasts DISCONNECTED when not connected. The address is
	 * only checked for being non-empty and is never compared to the device. bluetoothManager comes
	 * from initialize.
	 */
	public boolean checkBle(String address) {
		boolean connected = false;
		if (address.length() != 0) {
			if ((bluetoothGatt != null) && (bluetoothDevice != null)) {
				if (bluetoothManager.getConnectionState(bluetoothDevice,
						BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED)
					connected = true;
			}
		}
		if (!connected)
			broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");

		return connected;
	}

	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// With the gatt cleared, reads, writes and notification setup do nothing until the
			// next connect.
			bluetoothGatt = null;
		}
	}

	/**
	 * Clearing deviceAddress forces connectDevice down the new-connection path instead of
	 * reconnecting the gatt that close() just released. The old command characteristic is dropped
	 * until the new device's services are discovered.
	 */
	public boolean connect(String address) {
		close();
		deviceAddress = null;
		commandCharacteristic = null;
		return connectDevice(address);
	}

	public boolean connectState(String address) {
		boolean connected = false;
		if (address.length() != 0) {
			if ((bluetoothGatt != null) && (bluetoothDevice != null)) {
				if (bluetoothManager.getConnectionState(bluetoothDevice,
						BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED)
					connected = true;
			}
		}
		return connected;
	}

	public void disconnect() {
		if (bluetoothAdapter != null && bluetoothGatt != null)
			bluetoothGatt.disconnect();
	}

	public boolean getRssiVal() {
		if (bluetoothGatt == null) {
			return false;
		} else
			return bluetoothGatt.readRemoteRssi();

	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (bluetoothGatt == null) {
			return null;
		} else
			return bluetoothGatt.getServices();
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return bluetoothAdapter;
	}

	public String getmBluetoothDeviceAddress() {
		return deviceAddress;
	}

	public String getmBluetoothDeviceName() {
		return deviceName;
	}

	/**
	 * Returns false if there is no manager or adapter. enable() only asks to turn Bluetooth on, so
	 * true does not mean the radio is ready yet.
	 */
	public boolean initialize() {
		boolean initialized = true;
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null)
				return false;
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			initialized = false;
		} else {
			bluetoothAdapter.enable();
		}
		return initialized;
	}

	public void readCharacteristic(
			BluetoothGattCharacteristic characteristic) {
		if ((bluetoothAdapter != null) && (bluetoothGatt != null))
			bluetoothGatt.readCharacteristic(characteristic);
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if ((bluetoothAdapter != null) && (bluetoothGatt != null)) {
			bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
			// Only the first descriptor gets the notification value, whatever its UUID is.
			if (characteristic.getDescriptors().size() > 0) {
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(characteristic
								.getDescriptors().get(0).getUuid());
				if (descriptor != null) {
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					bluetoothGatt.writeDescriptor(descriptor);
				}
			}
		}
	}

	public void setmBluetoothAdapter(BluetoothAdapter bluetoothAdapter) {
		this.bluetoothAdapter = bluetoothAdapter;
	}

	public void setmBluetoothDeviceAddress(String bluetoothDeviceAddress) {
		this.deviceAddress = bluetoothDeviceAddress;
	}

	public void setmBluetoothDeviceName(String bluetoothDeviceName) {
		this.deviceName = bluetoothDeviceName;
	}

	public void shake(byte intensity, byte duration) {
		byte[] command = CommandUtil.getVibrateCommand(context, intensity,
				duration);
		writeCharacteristic(command);
	}

	public void writeCharacteristic(byte[] command) {
		// Commands are dropped silently until a characteristic is found and a gatt is open.
		if (commandCharacteristic == null)
			return;
		else if ((bluetoothAdapter == null) || (bluetoothGatt == null)) {
			return;
		} else {
			commandCharacteristic.setValue(command);
			bluetoothGatt.writeCharacteristic(commandCharacteristic);
		}
	}

}
