/*
 * Connects MainSlidingActivity to a ScaleStandIn over Robolectric's Bluetooth shadows and feeds it
 * weighing frames. It checks the saved record, the shown values, the goal-weight prompt and its
 * limits, a frame with a bad checksum, error states, the blinking lock of a plain scale and
 * reconnection. connectScale must run first, because it sets the scale, user and main fields every
 * helper uses. Each frame arrives as a notification, and the main looper is then idled so the
 * app's handlers finish before the assertions.
 */
package com.dorrivio.android.airscale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import bean.Record;
import bean.User;

import com.dorrivio.android.airscale.bluetooth.YHBluetoothManager;

import data.DatabaseOperator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.scale.ScaleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeighingTest extends AppTestCase {

    private ScaleStandIn scale;
    private User user;
    private MainSlidingActivity main;

    /**
     * A 30-year-old man of 175 cm who last weighed 74 kg, on the main screen with the scale connected.
     */
    private void connectScale() {
        // Going back 30 years and 10 more days keeps the age at 30 whatever today's date is. The
        // last argument, 0, leaves a goal weight of 0, which the goal-prompt test checks at the
        // end.
        user = saveLoggedInUser("adam@example.com", "Adam", 1, LocalDate.now().minusYears(30).minusDays(10).toString(), 175, 0);
        // The earlier 74 kg record is what a new 72.5 kg weighing is compared against, and it
        // stays the last record whenever a frame saves nothing.
        addRecord(user, "2024-01-01 08:00:00", 74, 20, 55, 40, 3);
        scale = new ScaleStandIn();
        main = start(MainSlidingActivity.class);
        // advertise answers only scans already running, so main must have started its scan by now.
        // Idling then runs the connection report that the ScaleStandIn posts to the main looper.
        scale.advertise();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling after each frame lets the app's reaction to the notification finish before the caller
     * reads any view.
     */
    private void send(int type, int state, float weight, int resistance) {
        scale.send(type, state, weight, resistance);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends three frames of one weight with states 2, 3 and 4, the last carrying 480 ohm; the
     * first test shows a record saved and the goal prompt raised after exactly this sequence.
     */
    private void weigh(float weight) {
        send(1, 2, weight, 0);
        send(1, 3, weight, 0);
        send(1, 4, weight, 480);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Collects the EXTRA_STATE of each ACTION_SCALE broadcast sent so far, in order. Broadcasts
     * without the extra are skipped, so -1 never enters the list.
     */
    private List<Integer> connectStates() {
        List<Integer> states = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (YHBluetoothManager.ACTION_SCALE.equals(intent.getAction()) && intent.hasExtra(YHBluetoothManager.EXTRA_STATE)) {
                states.add(intent.getIntExtra(YHBluetoothManager.EXTRA_STATE, -1));
            }
        }
        return states;
    }

    /**
     * The field and the button are looked up in the dialog's window because they belong to its own
     * layout, not to main.
     */
    private void enterGoal(AlertDialog dialog, String goal) {
        ((EditText) dialog.getWindow().findViewById(R.id.edit_text)).setText(goal);
        dialog.getWindow().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void weighingSavesRecordShowsChangeAndAsksGoalWeight() {
        connectScale();
        // This is the state sequence broadcast while connecting; the reconnection test compares
        // only what is appended after it.
        assertEquals(Arrays.asList(0, 3, 0, 1), connectStates());

        send(1, 2, 72.5f, 0);
        assertEquals("72.5", text(R.id.main_weight));
        send(1, 3, 72.5f, 0);
        assertEquals(main.getString(R.string.RootViewController_FatScale_weighing), text(R.id.main_prompt));
        send(1, 4, 72.5f, 480);

        Record record = new DatabaseOperator(app).getLastRecord(user.getId());
        assertEquals(72.5f, record.getWeight(), 0.001);
        assertEquals(21.9f, record.getFat(), 0.001);
        assertEquals(57.2f, record.getWater(), 0.001);
        assertEquals(43.7f, record.getMuscle(), 0.001);
        assertEquals(2.9f, record.getBone(), 0.001);
        assertEquals("21.9%", text(R.id.main_data_fat));
        assertEquals(View.VISIBLE, main.findViewById(R.id.weight_compare_view).getVisibility());
        // 74 kg before minus 72.5 kg now gives the shown "1.5kg".
        assertEquals("1.5kg", text(R.id.main_weight_compare));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        enterGoal(dialog, "70");
        assertFalse(dialog.isShowing());
        assertEquals(70f, new DatabaseOperator(app).getUserByEmail("adam@example.com").getGoalWeight(), 0.001);
        assertEquals("70.0", text(R.id.mail_goal_weight));
    }

    @Test
    public void goalWeightPromptRefusesEmptyAndFarValues() {
        connectScale();
        weigh(72.5f);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        enterGoal(dialog, "");
        assertEquals(main.getString(R.string.set_the_goal_weight), ShadowToast.getTextOfLatestToast());
        enterGoal(dialog, "77.6");
        // Both limits lie 5 kg from the 72.5 kg just weighed: 77.6 is over 77.5, and 67.4 is under
        // 67.5.
        assertEquals(main.getString(R.string.goal_weight_not_greater_than) + "77.5", ShadowToast.getTextOfLatestToast());
        enterGoal(dialog, "67.4");
        assertEquals(main.getString(R.string.goal_weight_not_less_than) + "67.5", ShadowToast.getTextOfLatestToast());
        enterGoal(dialog, ".");
        // A lone "." gets the lower-limit message, not the empty-entry one.
        assertEquals(main.getString(R.string.goal_weight_not_less_than) + "67.5", ShadowToast.getTextOfLatestToast());

        // None of the refused entries closes the dialog or stores a goal, which stays 0.
        assertTrue(dialog.isShowing());
        assertEquals(0f, new DatabaseOperator(app).getUserByEmail("adam@example.com").getGoalWeight(), 0.001);
    }

    @Test
    public void frameWithWrongChecksumChangesNothing() {
        connectScale();
        send(1, 2, 72.5f, 0);
        // a measuring frame of 80 kg whose checksum is one off
        scale.sendRaw(new byte[]{(byte) 0xAC, 0x02, (byte) 0x84, 0x20, 0x03, (byte) 0xE0, 0x01, 0x37});
        ShadowLooper.idleMainLooper();

        assertEquals("72.5", text(R.id.main_weight));
        // The refused frame leaves the prompt and the shown weight as the earlier state-2 frame
        // left them, and no record beyond the 74 kg one is stored.
        assertEquals(main.getString(R.string.RootViewController_Start_Scale), text(R.id.main_prompt));
        assertEquals(74f, new DatabaseOperator(app).getLastRecord(user.getId()).getWeight(), 0.001);
    }

    @Test
    public void scaleErrorsShowTheirMessages() {
        connectScale();
        // An error frame replaces the prompt with its message; each of the three states is checked
        // in turn on the same screen.
        send(1, 5, 160, 0);
        assertEquals(main.getString(R.string.RootViewController_Error_Over_Weight_kg), text(R.id.main_prompt));
        send(1, 6, 0, 0);
        assertEquals(main.getString(R.string.RootViewController_Error_Low_Power), text(R.id.main_prompt));
        send(1, 7, 0, 0);
        assertEquals(main.getString(R.string.RootViewController_Error_UnStable), text(R.id.main_prompt));
    }

    @Test
    public void plainScaleLockBlinksWeight() {
        connectScale();
        send(0, 2, 80, 0);
        send(0, 3, 80, 0);
        View weight = main.findViewById(R.id.main_weight);
        // The weight must turn invisible and visible twice, in this order. waitFor polls for each
        // step, so a blink that stops early fails here.
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE}) {
            waitFor(() -> weight.getVisibility() == visibility);
        }

        assertEquals("80.0", text(R.id.main_weight));
        // The lock of a plain scale saves no record: the last record is still 74 kg.
        assertEquals(74f, new DatabaseOperator(app).getLastRecord(user.getId()).getWeight(), 0.001);
    }

    @Test
    public void lostConnectionIsRetriedOnTheSameGatt() {
        connectScale();
        // Counts the states broadcast so far, so that only those after the drop are compared.
        int before = connectStates().size();
        scale.dropConnection();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList(2, 1), connectStates().subList(before, connectStates().size()));
        List<BluetoothGatt> gatts = shadowOf(scale.device()).getBluetoothGatts();
        // A single gatt means the reconnection reused the existing one instead of connecting
        // again.
        assertEquals(1, gatts.size());
        send(1, 2, 72.5f, 0);
        assertEquals("72.5", text(R.id.main_weight));

        // leaving the screen closes the connection, and its loss is not retried
        YHBluetoothManager.getInstance().stopBluetoothService();
        ShadowLooper.idleMainLooper();
        // There is still one gatt, and it is closed: stopping the service closed it, and no new
        // connection followed.
        assertEquals(1, shadowOf(scale.device()).getBluetoothGatts().size());
        assertTrue(shadowOf(gatts.get(0)).isClosed());
    }
}
