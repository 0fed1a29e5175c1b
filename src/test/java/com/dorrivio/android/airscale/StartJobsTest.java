/*
 * Follows the app's start-up paths under Robolectric. The first start leads to adding a user,
 * whose name is checked against empty and existing names. A new user goes through the editor to
 * main, a later start goes to main or to the editor depending on whether the saved user's row
 * exists, and the tests also cover the stored defaults, the stored language and switching the
 * current user. The start-up tests pass through startThroughSplash, which returns the intent the
 * splash started; the other tests set up preferences or saved users first and then start a screen
 * or call the application directly.
 */
package com.dorrivio.android.airscale;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import bean.User;

import data.DatabaseOperator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import utils.AirscaleApplication;
import utils.AppSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Application start, first start, creating a local user, later starts.
 */
public class StartJobsTest extends AppTestCase {

    /**
     * Idles the main looper through two seconds of simulated time so that a delayed start from the
     * splash has run. The returned intent is whichever screen the splash started, or null if it
     * started none.
     */
    private Intent startThroughSplash() {
        start(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return nextStartedActivity();
    }

    @Test
    public void firstStartOpensAddUserOffline() {
        Intent next = startThroughSplash();
        assertEquals(AddUserActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addUserRefusesEmptyAndExistingNames() {
        // Saved as "Anna" so that the padded " Anna " entered below collides with it.
        saveLoggedInUser("Anna", "Anna", 0, "1990-01-01", 165, 0);
        AddUserActivity activity = start(AddUserActivity.class);
        // Clicked with the name field still empty, the form is refused with the incomplete-info
        // alert.
        activity.findViewById(R.id.create_user).performClick();
        assertEquals(activity.getString(R.string.user_info_not_completed), latestAlertMessage());

        ((EditText) activity.findViewById(R.id.username)).setText(" Anna ");
        // The surrounding spaces don't get past the duplicate check: " Anna " is refused as an
        // existing user.
        activity.findViewById(R.id.create_user).performClick();
        assertEquals(activity.getString(R.string.act_add_user_exist), latestAlertMessage());
        // Neither refusal starts another screen.
        assertNull(nextStartedActivity());
    }

    @Test
    public void newUserGoesThroughTheEditorToMain() throws Exception {
        AddUserActivity addUser = start(AddUserActivity.class);
        ((EditText) addUser.findViewById(R.id.username)).setText("bob");
        // The username typed here becomes the key the new user is later found by, as
        // getUserByEmail("bob") shows.
        addUser.findViewById(R.id.create_user).performClick();

        UserEditActivity editor = (UserEditActivity) followNextActivity();
        ((EditText) editor.findViewById(R.id.user_info_name)).setText("Bob");
        editor.findViewById(R.id.user_info_born).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 5 is June and the stored birthday reads
        // 1985-06-15.
        picker.updateDate(1985, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback before the height is typed and the form confirmed.
        ShadowLooper.idleMainLooper();
        ((EditText) editor.findViewById(R.id.user_info_height)).setText("180cm");
        // The height is typed with its "cm" suffix and is still saved as the number 180.
        editor.findViewById(R.id.btn_confirm).performClick();

        MainSlidingActivity main = (MainSlidingActivity) followNextActivity();
        User bob = new DatabaseOperator(app).getUserByEmail("bob");
        assertEquals("Bob", bob.getName());
        assertEquals(180f, bob.getHeight(), 0);
        assertEquals("1985-06-15", utils.DateUtils.getStringFromDate(bob.getBirthday(), "yyyy-MM-dd"));
        assertEquals("Bob", ((TextView) main.findViewById(R.id.left_menu_name_text_view)).getText().toString());
    }

    @Test
    public void laterStartOpensMainForTheSavedUser() {
        saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 0);
        assertEquals(MainSlidingActivity.class.getName(), startThroughSplash().getComponent().getClassName());
    }

    @Test
    public void laterStartWithoutTheUserRowOpensTheEditor() {
        // The preferences claim a logged-in user whose email has no row in the database.
        prefs().edit().putString("key_current_user_email", "gone").putBoolean("key_is_login", true).commit();
        Intent next = startThroughSplash();
        assertEquals(UserEditActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from any real edit mode.
        assertEquals(UserEditActivity.EditMode.EDIT_MODE_REGISTER, next.getIntExtra("edit_mode", -1));
    }

    @Test
    public void applicationStoresDefaultsOnTheFirstStart() {
        // This test sets nothing itself, so these are the values the application stored when it
        // was created for the test case.
        AppSetting setting = new AppSetting(app);
        assertEquals(1, setting.getUnit());
        assertEquals(2, setting.getLanguage());
        assertEquals(1, setting.getSound());
        assertEquals(1, setting.getWithDivice());
        assertEquals(1, setting.getCurrentUserId());
    }

    @Test
    public void applicationAppliesTheStoredLanguageOnALaterStart() {
        new AppSetting(app).setLanguage(9);
        // Running onCreate again acts as a later start and must apply the stored language 9, which
        // gives the French home-page label.
        app.onCreate();
        assertEquals("Accueil", app.getString(R.string.home_page));
    }

    @Test
    public void applicationSwitchesItsCurrentUser() {
        User anna = saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        AirscaleApplication application = (AirscaleApplication) app;
        // Switching the user changes what getCurrentUser returns and also stores the new id
        // through AppSetting.
        application.setCurrentUser(anna.getId());
        assertEquals("Anna", application.getCurrentUser().getName());
        assertEquals(anna.getId(), new AppSetting(app).getCurrentUserId());
    }
}
