/*
 * Checks the sliding main screen: the numbers and advice of the main fragment, the left menu that
 * swaps the fragment in slidingmenu_content, and the home, chart and settings pages. It also
 * covers the right-hand user list with switching, deleting and adding users, and the back key.
 * Every test seeds users and records through AppTestCase and starts MainSlidingActivity. It then
 * acts only through clicks, raw touch events and key events, draining the main looper after each
 * step so posted work has run before the assertions.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.User;

import data.DatabaseOperator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Date;

import utils.UserUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen, its left menu and the pages it opens.
 */
public class MainScreenJobsTest extends AppTestCase {

    /**
     * Reads the shown text of a TextView by id; a view of another type fails the cast.
     */
    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Object content(MainSlidingActivity main) {
        // The fragment now shown in the content area, whatever its type.
        return main.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_content);
    }

    private void tap(MainSlidingActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling after the click lets fragment transactions and other posted work finish before
        // the test reads the views.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mainScreenShowsTheLastRecordAndAdviceOnTaps() {
        User anna = saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        addRecord(anna, "2026-12-01 08:00:00", 60f, 25f, 55f, 35f, 2.5f);
        // The record with the later time is expected on screen, with its weight and fat as stored
        // and the goal weight taken from the user.
        addRecord(anna, "2026-12-10 08:00:00", 58.5f, 8f, 61f, 30f, 3.2f);
        MainSlidingActivity main = start(MainSlidingActivity.class);

        assertEquals("58.5", text(main, R.id.main_weight));
        assertEquals("kg", text(main, R.id.main_weight_unit));
        assertEquals("55.0", text(main, R.id.mail_goal_weight));
        assertEquals("8.0%", text(main, R.id.main_data_fat));
        assertEquals("3.2kg", text(main, R.id.main_data_bone));

        tap(main, R.id.view_fat);
        // 8 % lies below every minimum that getStandarFatMin returns for a woman (21, 23 or 24),
        // and the low-fat advice is expected.
        assertEquals(main.getString(R.string.scale_low_fat_message), text(main, R.id.main_prompt));
        // The tapped item's arrow shows with alpha 100, and the one tapped before drops back to 0.
        assertEquals(100f, main.findViewById(R.id.main_data_fat_arrow).getAlpha(), 0);
        tap(main, R.id.view_water);
        assertEquals(main.getString(R.string.scale_high_water_message), text(main, R.id.main_prompt));
        assertEquals(0f, main.findViewById(R.id.main_data_fat_arrow).getAlpha(), 0);
        assertEquals(100f, main.findViewById(R.id.main_data_water_arrow).getAlpha(), 0);
        tap(main, R.id.view_muscle);
        assertEquals(main.getString(R.string.scale_low_muscle_message), text(main, R.id.main_prompt));
        tap(main, R.id.view_bone);
        assertEquals(main.getString(R.string.scale_high_bone_message), text(main, R.id.main_prompt));
    }

    @Test
    public void leftMenuReplacesTheContentAndBackReturnsToTheScale() {
        saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        MainSlidingActivity main = start(MainSlidingActivity.class);

        tap(main, R.id.btn_left_menu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.slidingmenu_menu).getVisibility());
        tap(main, R.id.layout_home_page_item);
        assertTrue(content(main) instanceof HomePageFragment);
        assertEquals(View.GONE, main.findViewById(R.id.slidingmenu_menu).getVisibility());
        tap(main, R.id.layout_chart_item);
        assertTrue(content(main) instanceof ChartFragment);
        tap(main, R.id.layout_leftmenu_setting);
        assertTrue(content(main) instanceof SettingsFragment);

        tap(main, R.id.btn_select_user);
        // With the right menu open, the first back closes it and leaves the settings page in
        // place.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, main.findViewById(R.id.slidingmenu_menu_2).getVisibility());
        assertTrue(content(main) instanceof SettingsFragment);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // A second back returns from another page to the scale page rather than leaving the app.
        assertTrue(content(main) instanceof MainFragment);
        assertTrue(!shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the scale page moves the task to the background.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void homePageShowsTheUserInKgAndLb() {
        // The birthday lies 30 years and 10 days in the past, so the age is 30 whichever day the
        // test runs.
        User anna = saveLoggedInUser("anna", "Anna", 0, LocalDate.now().minusYears(30).minusDays(10).toString(), 170, 60);
        addRecord(anna, "2026-12-10 08:00:00", 65f, 20f, 55f, 35f, 2.5f);
        MainSlidingActivity main = start(MainSlidingActivity.class);
        tap(main, R.id.layout_home_page_item);

        assertEquals("Anna", text(main, R.id.homepage_username));
        assertEquals(R.drawable.personal_gender_girl_icon,
                shadowOf(((ImageView) main.findViewById(R.id.homepage_gender)).getDrawable()).getCreatedFromResId());
        assertEquals("170cm", text(main, R.id.homepage_height));
        assertEquals("65.0kg", text(main, R.id.homepage_weight));
        assertEquals("60.0kg", text(main, R.id.homepage_Goal_weight));
        // 65 kg over 1.70 m squared (2.89) is 22.49, shown as 22.5.
        assertEquals("22.5", text(main, R.id.homepage_bmi));
        assertEquals("30 years", text(main, R.id.homepage_age));

        // A new main screen is started after the unit preference is switched to pounds.
        prefs().edit().putString("currentUnit", "0").commit();
        MainSlidingActivity inLb = start(MainSlidingActivity.class);
        tap(inLb, R.id.layout_home_page_item);
        // 170 cm is 66.9 inch, and the expected label carries only the whole inches.
        assertEquals("66 inch", text(inLb, R.id.homepage_height));
        // 65 and 60 kg times 2.2046226 give 143.30 and 132.28, each rounded to one decimal.
        assertEquals("143.3lbs", text(inLb, R.id.homepage_weight));
        assertEquals("132.3lbs", text(inLb, R.id.homepage_Goal_weight));
    }

    /**
     * A one-step drag from (100, 100) by dx and dy, sent straight to the view without idling the
     * looper.
     */
    private static void swipe(View view, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void chartMovesThroughTheRecordsAndRanges() {
        User anna = saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 160, 55);
        addRecord(anna, "2026-11-20 08:00:00", 60f, 24f, 55f, 35f, 2.5f);
        addRecord(anna, "2026-11-25 08:00:00", 59f, 23f, 55f, 35f, 2.5f);
        addRecord(anna, "2026-12-01 08:00:00", 57.6f, 22f, 55f, 35f, 2.5f);
        MainSlidingActivity main = start(MainSlidingActivity.class);
        tap(main, R.id.layout_chart_item);
        // The chart page fills in its values after loading, so the test waits until a date is
        // shown.
        waitFor(() -> text(main, R.id.chart_date).length() > 0);

        assertEquals("2026-12-01", text(main, R.id.chart_date));
        assertEquals("57.6", text(main, R.id.chart_weight_value));
        assertEquals("22.0", text(main, R.id.chart_fat_value));
        // 57.6 kg over 1.60 m squared (2.56) is exactly 22.5.
        assertEquals("22.5", text(main, R.id.chart_bmi));
        tap(main, R.id.chart_date_left_arrow);
        tap(main, R.id.chart_date_left_arrow);
        assertEquals("2026-11-20", text(main, R.id.chart_date));
        tap(main, R.id.chart_date_left_arrow);
        // At the oldest record, a further left tap keeps that record.
        assertEquals("2026-11-20", text(main, R.id.chart_date));
        tap(main, R.id.chart_date_right_arrow);
        assertEquals("2026-11-25", text(main, R.id.chart_date));
        // Return-today jumps straight to the newest record.
        tap(main, R.id.chart_date_return_today);
        assertEquals("2026-12-01", text(main, R.id.chart_date));

        View chart = main.findViewById(R.id.chart_view);
        // A rightward drag of 100 px steps one record back, as the left arrow does.
        swipe(chart, 100, 0);
        assertEquals("2026-11-25", text(main, R.id.chart_date));
        // Downward drags step the range through month and three months and then wrap to week,
        // while an upward drag steps back from week to three months; each change is announced in a
        // toast.
        swipe(chart, 0, 100);
        assertEquals(main.getString(R.string.month_text), ShadowToast.getTextOfLatestToast());
        swipe(chart, 0, 100);
        assertEquals(main.getString(R.string.three_month_text), ShadowToast.getTextOfLatestToast());
        swipe(chart, 0, 100);
        assertEquals(main.getString(R.string.week_text), ShadowToast.getTextOfLatestToast());
        swipe(chart, 0, -100);
        assertEquals(main.getString(R.string.three_month_text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Like swipe but horizontal only, starting at x 200 near the top of the view; a dx of 0 makes
     * a plain tap and a negative dx a leftward drag. The looper is idled afterwards.
     */
    private static void touch(View view, float dx) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        if (dx != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200 + dx, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Measures the list and lays it out at 480 by 800 so that its rows exist as children; call it
     * again after any change to the list.
     */
    private ListView userList(MainSlidingActivity main) {
        ListView list = (ListView) main.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String rowName(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.inner_title)).getText().toString();
    }

    @Test
    public void rightMenuSwitchesDeletesAndAddsUsers() {
        User bob = saveLoggedInUser("bob", "Bob", 1, "1980-01-01", 180, 80);
        addRecord(bob, "2026-12-01 08:00:00", 82f, 20f, 55f, 35f, 2.5f);
        User carl = saveLoggedInUser("carl", "Carl", 1, "1980-01-01", 175, 70);
        User anna = saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        addRecord(carl, "2026-12-01 08:00:00", 71f, 20f, 55f, 35f, 2.5f);
        // Sync times are kept as JSON keyed by email, with one entry for the user deleted below
        // and one for a user who stays.
        prefs().edit().putString("lastSyncTime", "{\"carl\":1,\"bob\":2}").commit();
        MainSlidingActivity main = start(MainSlidingActivity.class);
        tap(main, R.id.btn_select_user);

        ListView list = userList(main);
        assertEquals(3, list.getChildCount());
        // The last saved user is current and is expected in row 0.
        assertEquals("Anna", rowName(list, 0));
        touch(list.getChildAt(1), 0);
        // A tap on row 1 makes that user current, updates the left menu and the main weight, and
        // closes the right menu.
        assertEquals("bob", prefs().getString("key_current_user_email", null));
        assertEquals("Bob", text(main, R.id.left_menu_name_text_view));
        assertEquals("82.0", text(main, R.id.main_weight));
        assertEquals(View.GONE, main.findViewById(R.id.slidingmenu_menu_2).getVisibility());

        tap(main, R.id.layout_home_page_item);
        tap(main, R.id.btn_select_user);
        list = userList(main);
        // After the switch, the new current user has moved to row 0.
        assertEquals("Bob", rowName(list, 0));
        touch(list.getChildAt(1), 0);
        // Switching users from the home page refreshes that page as well as the left menu.
        assertEquals("Anna", text(main, R.id.homepage_username));
        assertEquals("Anna", text(main, R.id.left_menu_name_text_view));

        tap(main, R.id.btn_select_user);
        list = userList(main);
        assertEquals("Carl", rowName(list, 2));
        // A leftward drag of 100 px on the row exposes its delete button, and the list is laid out
        // again so the button can be clicked.
        touch(list.getChildAt(2), -100);
        list = userList(main);
        list.getChildAt(2).findViewById(R.id.del_btn).performClick();
        assertEquals(main.getString(R.string.act_del_user_note), latestAlertMessage());
        // Confirming deletes the user row, its records and its entry in lastSyncTime, and leaves
        // the other entry unchanged.
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        DatabaseOperator dbo = new DatabaseOperator(app);
        assertNull(dbo.getUserByEmail("carl"));
        assertNull(dbo.getLastRecord(carl.getId()));
        assertEquals("{\"bob\":2}", prefs().getString("lastSyncTime", null));
        assertEquals(2, userList(main).getChildCount());

        main.findViewById(R.id.add_new_user).performClick();
        assertEquals(AddUserActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesShowNothingOfTheLastUserForOneWithoutRecords() {
        saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        User bob = saveLoggedInUser("bob", "Bob", 1, "1980-01-01", 180, 80);
        // Only the second user has a record, and that user is current after saving.
        addRecord(bob, "2026-12-01 08:00:00", 82f, 20f, 55f, 35f, 2.5f);
        MainSlidingActivity main = start(MainSlidingActivity.class);
        tap(main, R.id.layout_home_page_item);
        // 82 kg over 1.80 m squared (3.24) is 25.31, shown as 25.3.
        assertEquals("25.3", text(main, R.id.homepage_bmi));
        tap(main, R.id.btn_select_user);
        touch(userList(main).getChildAt(1), 0);
        // The user without records must show zero weight and an empty BMI, not the previous user's
        // values.
        assertEquals("0kg", text(main, R.id.homepage_weight));
        assertEquals("", text(main, R.id.homepage_bmi));

        tap(main, R.id.layout_chart_item);
        tap(main, R.id.btn_select_user);
        // Switching twice from the chart page, to the user with a record and back, checks that the
        // chart clears its values, its date and its current record.
        touch(userList(main).getChildAt(1), 0);
        // The chart reloads after each switch, so waitFor polls until the new value shows.
        waitFor(() -> text(main, R.id.chart_weight_value).equals("82.0"));
        tap(main, R.id.btn_select_user);
        touch(userList(main).getChildAt(1), 0);
        waitFor(() -> text(main, R.id.chart_weight_value).equals("0.0"));
        assertEquals("", text(main, R.id.chart_date));
        assertNull(((ChartView) main.findViewById(R.id.chart_view)).getCurrentRecord());
    }

    @Test
    public void userChosenWhileNotLoggedInStaysChosenAfterAResume() {
        DatabaseOperator dbo = new DatabaseOperator(app);
        dbo.addUser(new User(0, "Guest", "Guest", 1, new Date(), 170, 60));
        dbo.addUser(new User(0, "bob", "Bob", 1, new Date(), 180, 80));
        // No login preferences exist; there is only a guest set as the current user in UserUtils.
        UserUtils.getInstance().setUser(dbo.getUserByEmail("Guest"));
        // The controller is kept so that the screen can be paused and resumed later.
        ActivityController<MainSlidingActivity> screen = Robolectric.buildActivity(MainSlidingActivity.class).setup();
        MainSlidingActivity main = screen.get();
        tap(main, R.id.btn_select_user);
        touch(userList(main).getChildAt(0), 0);
        assertEquals("Bob", text(main, R.id.left_menu_name_text_view));

        // After a pause and resume, the chosen row must still carry the selected mark,
        // ic_select_normal, rather than ic_select_empty.
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        ImageView mark = (ImageView) userList(main).getChildAt(0).findViewById(R.id.inner_img);
        assertEquals(R.drawable.ic_select_normal, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }
}
