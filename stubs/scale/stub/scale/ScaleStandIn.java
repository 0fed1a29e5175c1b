package stub.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Bluetooth body scale (a device), played through Robolectric's Bluetooth
 * shadows: it answers LE scans, accepts a GATT connection, offers service fff0 with the notify
 * characteristic fff1 (with its client-config descriptor) and the write one fff2, keeps the
 * latest bytes written to it, and sends 8-byte weighing frames as notifications.
 */
public class ScaleStandIn {

    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;

    public ScaleStandIn() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // The stack reports a new connection later, on its own thread; here on the main looper.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notify);
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
        });
    }

    /**
     * Answers every LE scan running now, as the scale's advertising does.
     */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    public BluetoothDevice device() {
        return device;
    }

    /**
     * The link drops: the app's callback hears of it, and its gatt may connect again.
     */
    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    public byte[] lastWritten() {
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    /**
     * Sends a frame once the app has turned notifications on: type 1 fat scale or 0 plain, state
     * 1 to 9, weight in kg, resistance in ohm.
     */
    public void send(int type, int state, float weight, int resistance) {
        int tenths = Math.round(weight * 10);
        byte[] frame = {(byte) 0xAC, 0x02, (byte) (type << 7 | state), (byte) tenths, (byte) (tenths >> 8),
                (byte) resistance, (byte) (resistance >> 8), 0};
        for (int i = 0; i < 7; i++) {
            frame[7] += frame[i];
        }
        sendRaw(frame);
    }

    public void sendRaw(byte[] frame) {
        byte[] config = notify.getDescriptor(CLIENT_CONFIG).getValue();
        if (gatt == null || !Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            throw new IllegalStateException("notifications are off");
        }
        notify.setValue(frame);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
    }
}
