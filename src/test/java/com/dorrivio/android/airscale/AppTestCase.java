/*
 * Gives the Robolectric tests a shared setup and helpers. Before each test it takes the
 * application, sets YHConstants.networkDisabled and clears the UserUtils session, and after each
 * test it stops the YHBluetoothManager service. Tests seed users and records through
 * DatabaseOperator and the "shared_data" preferences, and start screens through start, which also
 * drains the main looper. They then follow started intents and alert dialogs through the
 * Robolectric shadows, and waitFor covers results that arrive later.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bean.Record;
import bean.User;

import com.dorrivio.android.airscale.bluetooth.YHBluetoothManager;

import data.DatabaseOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import utils.DateUtils;
import utils.UserUtils;
import utils.YHConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test starts offline, as a start through the splash does, with no
 * current user in the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void resetProcess() {
        app = RuntimeEnvironment.getApplication();
        YHConstants.networkDisabled = true;
        // UserUtils keeps its fields in a static instance, so without this reset a user set by an
        // earlier test in the same process could still be seen.
        UserUtils.getInstance().setUser(null);
        UserUtils.getInstance().setEmail(null);
        UserUtils.getInstance().setToken(null);
    }

    @After
    public void stopScale() {
        // Runs after every test, including one that failed.
        YHBluetoothManager.getInstance().stopBluetoothService();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("shared_data", Context.MODE_PRIVATE);
    }

    /**
     * Stores a user and logs it in as AddUserActivity does; returns the stored row.
     */
    protected User saveLoggedInUser(String email, String name, int gender, String birthday, float height, float goalWeight) {
        DatabaseOperator dbo = new DatabaseOperator(app);
        dbo.addUser(new User(0, email, name, gender, DateUtils.getDateFromString(birthday, "yyyy-MM-dd"), height, goalWeight));
        // Marks the email as current, stores a token under the email as key and sets the login
        // flag; after several calls the last email saved is the current user.
        prefs().edit().putString("key_current_user_email", email).putString(email, "token-" + email)
                .putBoolean("key_is_login", true).commit();
        // The user is read back by email so the returned object carries the stored id, which
        // addRecord needs.
        return dbo.getUserByEmail(email);
    }

    protected void addRecord(User user, String time, float weight, float fat, float water, float muscle, float bone) {
        new DatabaseOperator(app).addRecord(new Record(0, user.getId(), DateUtils.getDateFromString(time, "yyyy-MM-dd HH:mm:ss"),
                weight, fat, water, muscle, bone, 0, 0, 0, 0, "", 0, 0));
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // setup runs the lifecycle up to resume, and idling then runs any work the screen posted
        // to the main thread.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected Intent nextStartedActivity() {
        // Each call removes the intent it returns, so a second call yields the one after it, or
        // null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Starts the screen that the app started last, as Android would.
     */
    protected Activity followNextActivity() throws ClassNotFoundException {
        Intent intent = nextStartedActivity();
        // Expects that some screen was started; the intent's class name is loaded and checked to
        // be an Activity.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null until some alert dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    protected void clickAlertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper until the condition holds, for answers that arrive from other threads
     * and for delayed work.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the main looper by 10 ms of virtual time and also sleeps 10 ms
            // of real time so work on other threads can finish; after 20 s of real time the test
            // fails.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
