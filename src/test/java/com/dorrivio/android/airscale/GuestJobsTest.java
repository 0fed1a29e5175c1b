/*
 * Covers guest use: the login screen's guest button, the editor and main screen it leads to,
 * weighings from a ScaleStandIn, GuestActivity's checks and GuestMainActivity's buttons. A guest
 * is a user row whose email is "Guest", and screens pass guest mode on in the "GuestExtra" intent
 * extra. Results are read back through DatabaseOperator and the started intents.
 */
package com.dorrivio.android.airscale;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import bean.Record;
import bean.User;

import data.DatabaseOperator;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import stub.scale.ScaleStandIn;
import utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Guest mode from the login screen, the guest info screen and the guest main screen.
 */
public class GuestJobsTest extends AppTestCase {

    /**
     * Returns the resource id that the ImageView's drawable was created from, so icons can be
     * compared by id.
     */
    private static int drawableOf(MainSlidingActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void guestButtonOpensTheEditorThenMainInGuestModeAndKeepsWeighings() throws Exception {
        ScaleStandIn scale = new ScaleStandIn();
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.guest).performClick();
        // The guest button is expected to store the guest row at once, before the editor opens.
        User guest = new DatabaseOperator(app).getUserByEmail("Guest");
        assertEquals("Guest", guest.getName());

        UserEditActivity editor = (UserEditActivity) followNextActivity();
        // A guest's name cannot be edited.
        assertFalse(editor.findViewById(R.id.user_info_name).isEnabled());
        ((EditText) editor.findViewById(R.id.user_info_height)).setText("182");
        editor.findViewById(R.id.btn_confirm).performClick();
        assertEquals(182f, new DatabaseOperator(app).getUserByEmail("Guest").getHeight(), 0);

        Intent mainIntent = nextStartedActivity();
        // Confirming in the guest editor starts the main screen with GuestExtra set to "Guest".
        assertEquals("Guest", mainIntent.getStringExtra("GuestExtra"));
        MainSlidingActivity main = start(MainSlidingActivity.class, mainIntent);
        // In guest mode the two header buttons are expected to show return_back and close_icon.
        assertEquals(R.drawable.return_back, drawableOf(main, R.id.btn_left_menu));
        assertEquals(R.drawable.close_icon, drawableOf(main, R.id.btn_select_user));

        scale.advertise();
        ShadowLooper.idleMainLooper();
        // After advertise, two send calls and an idle, a 70 kg record must be stored under the
        // guest's id.
        scale.send(1, 2, 70f, 0);
        scale.send(1, 4, 70f, 500);
        ShadowLooper.idleMainLooper();
        Record record = new DatabaseOperator(app).getLastRecord(guest.getId());
        assertNotNull(record);
        assertEquals(70f, record.getWeight(), 0);
        main.findViewById(R.id.view_fat).performClick();
        // The fat advice after the guest weighing is expected to be the normal one.
        assertEquals(main.getString(R.string.scale_normal_fat_message), ((android.widget.TextView) main.findViewById(R.id.main_prompt)).getText().toString());

        main.findViewById(R.id.btn_select_user).performClick();
        // The close icon leads back to the login screen and finishes the guest main screen.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void guestReturnButtonClosesTheMainScreen() {
        new DatabaseOperator(app).addUser(new User(0, "Guest", "Guest", 1, new Date(), 170, 60));
        // The guest row is set as the current user before the main screen starts in guest mode.
        UserUtils.getInstance().setUser(new DatabaseOperator(app).getUserByEmail("Guest"));
        MainSlidingActivity main = start(MainSlidingActivity.class, new Intent(app, MainSlidingActivity.class).putExtra("GuestExtra", "Guest"));
        main.findViewById(R.id.btn_left_menu).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void guestInfoScreenChecksAndOpensMain() {
        new DatabaseOperator(app).addUser(new User(0, "Guest", "Guest", 1, new Date(), 0, 60));
        GuestActivity guestInfo = start(GuestActivity.class);
        guestInfo.findViewById(R.id.btn_select_user).performClick();
        // With no gender and a zero height, the check refuses with a toast rather than a dialog.
        assertEquals(guestInfo.getString(R.string.user_info_not_completed), ShadowToast.getTextOfLatestToast());

        guestInfo.findViewById(R.id.gender_girl).performClick();
        ((EditText) guestInfo.findViewById(R.id.user_info_height)).setText(".");
        guestInfo.findViewById(R.id.btn_select_user).performClick();
        // A lone "." is expected to leave the stored height at 0.
        assertEquals(0f, new DatabaseOperator(app).getUserByEmail("Guest").getHeight(), 0);
        ((EditText) guestInfo.findViewById(R.id.user_info_height)).setText("158");
        guestInfo.findViewById(R.id.btn_select_user).performClick();
        User guest = new DatabaseOperator(app).getUserByEmail("Guest");
        // The girl choice is stored as 0.
        assertEquals(0, guest.getGender());
        assertEquals(158f, guest.getHeight(), 0);
        // A guest saved from this screen gets a fixed default birthday.
        assertEquals("1990-01-01", utils.DateUtils.getStringFromDate(guest.getBirthday(), "yyyy-MM-dd"));
        Intent next = nextStartedActivity();
        assertEquals(MainSlidingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Guest", next.getStringExtra("GuestExtra"));

        // The close button finishes the screen.
        guestInfo.findViewById(R.id.btn_close).performClick();
        assertTrue(guestInfo.isFinishing());
    }

    @Test
    public void guestMainScreenClosesAndGoesBack() {
        Intent intent = new Intent(app, GuestMainActivity.class).putExtra("gender", 1).putExtra("height", 170);
        // Gender and height travel as intent extras; the same intent starts two separate
        // instances, one for each button.
        GuestMainActivity closing = start(GuestMainActivity.class, intent);
        closing.findViewById(R.id.btn_guest_main_close).performClick();
        assertTrue(closing.isFinishing());

        GuestMainActivity back = start(GuestMainActivity.class, intent);
        back.findViewById(R.id.btn_guest_main_back).performClick();
        // Back returns to the guest info screen and finishes this one.
        assertEquals(GuestActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }
}
