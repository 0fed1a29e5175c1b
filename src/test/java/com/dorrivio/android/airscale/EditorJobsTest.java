/*
 * Drives UserEditActivity and RegisterActivity through their views: fields are filled with type
 * and buttons are clicked. The outcome is read from the database, from the shadow of the finishing
 * activity, from the files written and from the latest alert dialog. Through AppTestCase each test
 * starts with no current user.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import bean.User;

import data.DatabaseOperator;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile editor in modify and register mode, and the register screen's checks.
 */
public class EditorJobsTest extends AppTestCase {

    /**
     * Replaces the whole text of the EditText with that id; an id belonging to a view of another
     * type fails the cast.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void modifySavesTheEditAndTheAvatar() throws Exception {
        saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        MainSlidingActivity main = start(MainSlidingActivity.class);
        main.findViewById(R.id.round_avatar).performClick();
        // Tapping the avatar on the main screen is expected to open the editor prefilled from the
        // stored user.
        UserEditActivity editor = (UserEditActivity) followNextActivity();
        assertEquals("Anna", ((EditText) editor.findViewById(R.id.user_info_name)).getText().toString());
        assertEquals("165", ((EditText) editor.findViewById(R.id.user_info_height)).getText().toString());

        type(editor, R.id.user_info_name, "Anne");
        // With the unit typed after the number, the stored height is still expected to be 168.
        type(editor, R.id.user_info_height, "168cm");
        editor.findViewById(R.id.gender_boy).performClick();
        editor.findViewById(R.id.round_avatar).performClick();
        // The avatar tap must start a content picker; its intent is taken from the editor's shadow
        // so that a result can be sent back to it.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 8 PNG in the cache directory serves as the picked image and is returned as a
            // file Uri.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        editor.findViewById(R.id.btn_confirm).performClick();

        User anne = new DatabaseOperator(app).getUserByEmail("anna");
        assertEquals("Anne", anne.getName());
        assertEquals(1, anne.getGender());
        assertEquals(168f, anne.getHeight(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        // The avatar file is named after the user's email with a .jpg ending.
        assertTrue(new File(UserEditActivity.ALBUM_PATH, "anna.jpg").exists());

        MainSlidingActivity again = start(MainSlidingActivity.class);
        ImageView avatar = (ImageView) again.findViewById(R.id.round_avatar);
        // A fresh main screen must load the saved avatar, so its drawable comes from neither
        // default gender image.
        assertNotEquals(R.drawable.weight_boy, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertNotEquals(R.drawable.weight_girl, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void incompleteProfileIsRefused() {
        // Only a current email is stored, with no user row and no login flag, so the register
        // editor starts for a user that does not yet exist.
        prefs().edit().putString("key_current_user_email", "new").commit();
        UserEditActivity editor = start(UserEditActivity.class, new Intent(app, UserEditActivity.class)
                .putExtra("edit_mode", UserEditActivity.EditMode.EDIT_MODE_REGISTER));
        type(editor, R.id.user_info_height, "170");
        editor.findViewById(R.id.btn_confirm).performClick();
        assertEquals(editor.getString(R.string.user_info_not_completed), latestAlertMessage());
        assertNull(new DatabaseOperator(app).getUserByEmail("new"));
        // Nothing is saved and no screen starts when only the height is filled.
        assertNull(nextStartedActivity());
    }

    @Test
    public void registerScreenChecksItsFields() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, "nobody");
        // The typed username is expected to carry over to the register screen.
        login.register(null);
        RegisterActivity register = (RegisterActivity) followNextActivity();
        assertEquals("nobody", ((EditText) register.findViewById(R.id.username)).getText().toString());

        // The order of the checks shows in the messages: an empty password is reported before a
        // malformed username, and the length rule comes before the check that the two passwords
        // match.
        register.register(null);
        assertEquals(register.getString(R.string.act_log_val_password_null), latestAlertMessage());
        type(register, R.id.password, "secret1");
        register.register(null);
        assertEquals(register.getString(R.string.act_log_val_username_format), latestAlertMessage());
        type(register, R.id.username, "");
        register.register(null);
        assertEquals(register.getString(R.string.act_log_val_username_null), latestAlertMessage());
        type(register, R.id.username, "nobody@example.com");
        // Five characters are too short, while a well-formed email address is in place.
        type(register, R.id.password, "short");
        register.register(null);
        assertEquals(register.getString(R.string.act_reg_val_password_length), latestAlertMessage());
        type(register, R.id.password, "secret1");
        type(register, R.id.password_again, "secret2");
        register.register(null);
        assertEquals(register.getString(R.string.act_reg_val_password_different), latestAlertMessage());
    }
}
