/*
 * Keeps at most one BLEUtil session, in a singleton. startBluetoothService sets the session up,
 * registers a receiver for BLEUtil's GATT broadcasts and starts a scan, and stopBluetoothService
 * tears the same things down. setContext must be called before start, because that context creates
 * BLEUtil and also sends and receives every broadcast. A non-null bleUtil marks the session as
 * running; both public methods and the scan callback check it.
 */
package com.dorrivio.android.airscale.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renleza.jar.util.BLEUtil;

import utils.Tools;

/**
 * Finds the scale with an LE scan, connects to the first device found through BLEUtil, and turns
 * BLEUtil's broadcasts into the "bluetoothble_receiver" broadcasts of the main screen: an int
 * "bt_connect_state" (0 waiting, 1 connected, 2 failed, 3 device found) or a checked weighing frame
 * as byte[] "bt_buffer_recved".
 */
public class YHBluetoothManager {

    public static final String ACTION_SCALE = "bluetoothble_receiver";
    public static final String EXTRA_STATE = "bt_connect_state";
    public static final String EXTRA_BUFFER = "bt_buffer_recved";

    private static final String ACTION_CONNECTING = "com.example.bluetooth.le.ACTION_GATT_CONNECTING";
    private static final String ACTION_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTSUCCESS";
    private static final String ACTION_CONNECT_FAIL = "com.example.bluetooth.le.ACTION_GATT_CONNECTFAIL";
    private static final String ACTION_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private static final String ACTION_DATA = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    private static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private static YHBluetoothManager instance;

    /**
     * One context serves register, unregister and every send, so it must stay the same object
     * between start and stop.
     */
    private Context context;
    private BLEUtil bleUtil;
    private BluetoothAdapter adapter;

    public static synchronized YHBluetoothManager getInstance() {
        if (instance == null) {
            instance = new YHBluetoothManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Does nothing while the service runs already.
     */
    public void startBluetoothService() {
        if (bleUtil != null) {
            return;
        }
        BLEUtil util = new BLEUtil(context);
        // When initialisation fails, state 2 is sent and no receiver or scan is set up; bleUtil
        // stays null, so a later call tries again.
        if (!util.initialize()) {
            sendState(2);
            return;
        }
        bleUtil = util;
        adapter = util.getmBluetoothAdapter();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CONNECTING);
        filter.addAction(ACTION_CONNECTED);
        filter.addAction(ACTION_CONNECT_FAIL);
        filter.addAction(ACTION_DISCONNECTED);
        filter.addAction(ACTION_DATA);
        // The receiver is registered before the scan starts, so that no connection broadcast is
        // missed once a device is found.
        context.registerReceiver(gattReceiver, filter);
        sendState(0);
        adapter.startLeScan(scanCallback);
    }

    public void stopBluetoothService() {
        if (bleUtil == null) {
            return;
        }
        // The scan is stopped first, and bleUtil is set to null below, so a late scan result
        // returns early instead of connecting during teardown.
        adapter.stopLeScan(scanCallback);
        bleUtil.disconnect();
        bleUtil.close();
        bleUtil = null;
        context.unregisterReceiver(gattReceiver);
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // A result that arrives after stop finds bleUtil null and is ignored.
            if (bleUtil == null) {
                return;
            }
            // The scan ends at its first result, so only that device is connected.
            adapter.stopLeScan(this);
            sendState(3);
            bleUtil.connect(device.getAddress());
        }
    };

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_CONNECTING.equals(action)) {
                sendState(0);
            } else if (ACTION_CONNECTED.equals(action)) {
                sendState(1);
            } else if (ACTION_CONNECT_FAIL.equals(action) || ACTION_DISCONNECTED.equals(action)) {
                // A lost connection and a failed connect are both reported as state 2.
                sendState(2);
            } else if (ACTION_DATA.equals(action) && intent.hasExtra(EXTRA_DATA)) {
                // The extra is the raw text, a newline, then the bytes in hex such as "AC 02 ".
                String data = intent.getStringExtra(EXTRA_DATA);
                // For example, "xyz\nAC 02 1F " keeps the part after the last newline, trimmed to
                // "AC 02 1F", which gives three bytes. Text with no newline is parsed whole,
                // because lastIndexOf returns -1.
                String[] hex = data.substring(data.lastIndexOf('\n') + 1).trim().split(" ");
                byte[] buffer = new byte[hex.length];
                for (int i = 0; i < hex.length; i++) {
                    // Parsing to an int and then casting keeps values above 7F: "AC" becomes 172
                    // and then the byte -84.
                    buffer[i] = (byte) Integer.parseInt(hex[i], 16);
                }
                // Frames that fail Tools.checkBufferSum are dropped without any broadcast.
                if (Tools.checkBufferSum(buffer)) {
                    Intent scaleIntent = new Intent(ACTION_SCALE);
                    scaleIntent.putExtra(EXTRA_BUFFER, buffer);
                    YHBluetoothManager.this.context.sendBroadcast(scaleIntent);
                }
            }
        }
    };

    /**
     * State and frame broadcasts share one action, so receivers tell them apart by which extra is
     * present.
     */
    private void sendState(int state) {
        Intent intent = new Intent(ACTION_SCALE);
        intent.putExtra(EXTRA_STATE, state);
        context.sendBroadcast(intent);
    }
}
