package com.renleza.jar.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.util.List;

/**
 * Wraps one GATT connection to a single device; fields left package-visible are read and written
 * by BleGattCallback on the Bluetooth callback thread.
 */
public class BLEUtil {
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothDevice bluetoothDevice;
	BluetoothGatt bluetoothGatt;
	Context context;
	private String deviceName;
	String deviceAddress;
	Handler handler = new BleReconnectHandler(this);
	BluetoothGattCharacteristic commandCharacteristic;

	public BLEUtil(Context Context) {
		context = Context;
	}

	final void broadcastAction(String action) {
		Intent localIntent = new Intent(action);
		context.sendBroadcast(localIntent);
	}

	/**
	 * Reuses the existing BluetoothGatt when asked for the same address again; otherwise opens a
	 * new one with autoConnect false. Returns false when the adapter or address is null.
	 */
	final boolean connectDevice(String address) {
		boolean bool = true;
		if ((bluetoothAdapter == null) || (address == null)) {
			bool = false;
		} else {
			if ((deviceAddress != null) && (address.equals(deviceAddress))
					&& (bluetoothGatt != null)) {
				bool = bluetoothGatt.connect();
			} else {
				bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
				if (bluetoothDevice == null) {
					bool = false;
					Toast.makeText(context, "device == null", 1).show();
				} else {
					// The previous bluetoothGatt is overwritten here without being closed;
					// connect() calls close() first to avoid keeping two open clients.
					bluetoothGatt = bluetoothDevice.connectGatt(
							context, false, gattCallback);
					deviceAddress = address;
					deviceName = bluetoothDevice.getName();
					broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTING");
				}
			}
		}
		return bool;
	}

	private final BluetoothGattCallback gattCallback = new BleGattCallback(
			this);

	public void bindDevice() {
		byte[] cmd = CommandUtil.getBindCommand(context);
		wirteCharacteristic(cmd);
	}

	/**
	 * Same check as connectState, but also broadcasts ACTION_GATT_DISCONNECTED whenever the answer
	 * is false, including for an empty address.
	 */
	public boolean checkBle(String paramString) {
		boolean bool = false;
		if (paramString.length() != 0) {
			if ((bluetoothGatt != null) && (bluetoothDevice != null)) {
				// bluetoothManager is only set by initialize(), so calling this before
				// initialize() with a live gatt and device throws.
				if (bluetoothManager.getConnectionState(bluetoothDevice,
						BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED)
					bool = true;
			}
		}
		if (!bool)
			broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");

		return bool;
	}

	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * Clearing deviceAddress forces connectDevice down the new-connection path instead of
	 * reconnecting the gatt that close() just released. The old command characteristic is dropped
	 * until the new device's services are discovered.
	 */
	public boolean connect(String DeviceAddress) {
		close();
		deviceAddress = null;
		commandCharacteristic = null;
		return connectDevice(DeviceAddress);
	}

	public boolean connectState(String address) {
		boolean bool = false;
		if (address.length() != 0) {
			if ((bluetoothGatt != null) && (bluetoothDevice != null)) {
				if (bluetoothManager.getConnectionState(bluetoothDevice,
						BluetoothGatt.GATT) == BluetoothGatt.STATE_CONNECTED)
					bool = true;
			}
		}
		return bool;
	}

	public void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
		} else
			bluetoothGatt.disconnect();
	}

	public boolean getRssiVal() {
		if (bluetoothGatt == null) {
			return false;
		} else
			return bluetoothGatt.readRemoteRssi();

	}

	public List getSupportedGattServices() {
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
	 * Requires a context that supplies the "bluetooth" system service. Returns false if the
	 * manager or adapter is missing; enable() asks to switch the radio on without waiting for it.
	 */
	public boolean initialize() {
		boolean bool = true;
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) context
					.getSystemService("bluetooth");
			if (bluetoothManager == null)
				return false;
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			bool = false;
		} else {
			bluetoothAdapter.enable();
		}
		return bool;
	}

	public void readCharacteristic(
			BluetoothGattCharacteristic characteristic) {
		if ((bluetoothAdapter == null) || (bluetoothGatt == null)) {
		} else
			bluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Turns on local notification delivery, then writes ENABLE_NOTIFICATION_VALUE to the first
	 * descriptor only, assuming that descriptor is the client configuration one.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if ((bluetoothAdapter != null) && (bluetoothGatt != null)) {
			bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
			if ((characteristic.getDescriptors().size() != 0)
					&& (characteristic.getDescriptors().size() > 0)) {
				BluetoothGattDescriptor localBluetoothGattDescriptor = characteristic
						.getDescriptor(((BluetoothGattDescriptor) characteristic
								.getDescriptors().get(0)).getUuid());
				if (localBluetoothGattDescriptor != null) {
					localBluetoothGattDescriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					bluetoothGatt.writeDescriptor(localBluetoothGattDescriptor);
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
		wirteCharacteristic(command);
	}

	/**
	 * Does nothing until service discovery has found the command characteristic (uuid containing
	 * "fff2"), so commands sent right after connecting are silently dropped.
	 */
	public void wirteCharacteristic(byte[] temp) {
		if (commandCharacteristic == null)
			return;
		else if ((bluetoothAdapter == null) || (bluetoothGatt == null)) {
			return;
		} else {
			commandCharacteristic.setValue(temp);
			bluetoothGatt.writeCharacteristic(commandCharacteristic);
		}
	}

}
