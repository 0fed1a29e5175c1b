/*
 * Checks two parts of com.renleza.jar.util: the command frames BLEUtil writes to a ScaleStandIn
 * for bind and shake, and the intensity commands SensorCalculator reports for bursts of
 * accelerometer samples.
 */
package com.renleza.jar.util;

import android.hardware.Sensor;

import com.dorrivio.android.airscale.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.scale.ScaleStandIn;
import utils.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BluetoothKitTest extends AppTestCase {

    @Test
    public void bindAndShakeWriteCommandFramesToTheScale() {
        ScaleStandIn scale = new ScaleStandIn();
        BLEUtil util = new BLEUtil(app);
        util.initialize();
        // connect comes after initialize, and idling runs the posted connection so that
        // lastWritten has a gatt to read from.
        util.connect(ScaleStandIn.ADDRESS);
        ShadowLooper.idleMainLooper();

        // bytes 2 to 5: the hash of "com.dorrivio.android.airscale", low byte first
        util.bindDevice();
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x01, 0x02, (byte) 0xE3, 0x69, (byte) 0xD4, 0x00, (byte) 0xCF}, scale.lastWritten());
        util.shake((byte) 50, (byte) 3);
        // The last byte, 0xE3, is 0xAC + 0x02 + 50 + 3 = 227, the sum of the seven bytes before
        // it.
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x02, 50, 3, 0, 0, 0, (byte) 0xE3}, scale.lastWritten());
        assertTrue(Tools.checkBufferSum(scale.lastWritten()));
    }

    @Test
    public void sensorCalculatorPicksIntensityFromMotionSpread() {
        List<Byte> commands = new ArrayList<>();
        // The calculator hands each command to this callback, and the list keeps them in order.
        SensorCalculator calculator = new SensorCalculator(commands::add);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

        // magnitudes 0.98 and 1.23 in turn: spread 0.125, index 2; then 0 and 3: past the table
        for (float[] pair : new float[][]{{9.8f, 12.3f}, {0, 30}}) {
            for (int i = 0; i < 25; i++) {
                calculator.addAcceleration(SensorEventBuilder.newBuilder().setSensor(sensor)
                        .setValues(new float[]{0, pair[i % 2], 0}).build());
            }
        }
        // The 50 samples yield exactly two commands, 10 then 100, matching the order of the two
        // bursts.
        assertEquals(Arrays.asList((byte) 10, (byte) 100), commands);
    }
}
