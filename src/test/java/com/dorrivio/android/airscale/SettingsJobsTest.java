/*
 * Drives the settings menu inside MainSlidingActivity under Robolectric, with a locally saved
 * user, and checks the screens it opens. It covers the hidden account rows, the unit choice
 * carried to the main, home and chart views, the language choice, the about page, and the way back
 * to the splash from account screens when no user is saved. The helpers find views by id, click
 * them and idle the main looper. Each tap that starts a screen is followed by followNextActivity,
 * whose result the test casts to the expected activity class.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bean.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings page and the screens it opens, offline.
 */
public class SettingsJobsTest extends AppTestCase {

    /**
     * Casts the view to TextView, so an id of another widget type fails with a ClassCastException,
     * and an unknown id fails on the null view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs whatever the click posted, such as starting a
     * screen or swapping the shown page, so the assertions that follow see its result.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The settings rows live in MainSlidingActivity itself and are reached from the left menu, so
     * tests read them through the returned main activity rather than from a separate settings
     * screen.
     */
    private MainSlidingActivity openSettings() {
        MainSlidingActivity main = start(MainSlidingActivity.class);
        tap(main, R.id.layout_leftmenu_setting);
        return main;
    }

    /**
     * Takes child 0 of the row's layout as its label, so every row checked here must keep a
     * TextView in that position.
     */
    private String rowLabel(Activity activity, int rowId) {
        return ((TextView) ((ViewGroup) activity.findViewById(rowId)).getChildAt(0)).getText().toString();
    }

    @Test
    public void offlineSettingsHideTheAccountRows() {
        saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        MainSlidingActivity main = openSettings();
        assertEquals(View.GONE, main.findViewById(R.id.setting_change_password).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.setting_feedback).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.logout_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.setting_unit).getVisibility());
    }

    @Test
    public void poundsChosenShowOnMainHomeAndChartThenKgAgain() throws Exception {
        User anna = saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        // One record of 60 kg, and the user's last argument, 55, is what the goal field shows
        // converted: 60 × 2.2046 ≈ 132.28 is shown as "132.3", and 55 × 2.2046 ≈ 121.25 is shown
        // as "121.3".
        addRecord(anna, "2026-12-01 08:00:00", 60f, 22f, 55f, 35f, 2.5f);
        tap(openSettings(), R.id.setting_unit);
        UnitsActivity units = (UnitsActivity) followNextActivity();
        tap(units, R.id.unit_lbs);
        assertEquals(View.VISIBLE, units.findViewById(R.id.lb_check_icon).getVisibility());
        assertEquals(View.INVISIBLE, units.findViewById(R.id.kg_check_icon).getVisibility());
        // Leaving the units screen by its back button finishes it and starts main again, which is
        // why main is taken next with followNextActivity.
        tap(units, R.id.setting_return_back);
        assertTrue(units.isFinishing());

        MainSlidingActivity main = (MainSlidingActivity) followNextActivity();
        assertEquals("132.3", text(main, R.id.main_weight));
        assertEquals("lbs", text(main, R.id.main_weight_unit));
        assertEquals("121.3", text(main, R.id.mail_goal_weight));
        tap(main, R.id.layout_home_page_item);
        assertEquals("132.3lbs", text(main, R.id.homepage_weight));
        tap(main, R.id.layout_chart_item);
        // The chart fills its values later than the tap, so the test polls until the converted
        // weight appears instead of asserting at once.
        waitFor(() -> text(main, R.id.chart_weight_value).equals("132.3"));
        assertEquals("lbs", text(main, R.id.chart_weight_unit));

        // A freshly started units screen still marks lbs, which proves the choice was stored and
        // not only held by the first screen.
        UnitsActivity back = start(UnitsActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.lb_check_icon).getVisibility());
        tap(back, R.id.unit_kg);
        // The hardware back key must take the same path as the on-screen back button: it finishes
        // the screen and starts main, now showing kg with one decimal, "60.0".
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        MainSlidingActivity inKg = (MainSlidingActivity) followNextActivity();
        assertEquals("60.0", text(inKg, R.id.main_weight));
        assertEquals("kg", text(inKg, R.id.main_weight_unit));
    }

    @Test
    public void languagesChosenShowTheScreensInThem() throws Exception {
        saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        tap(openSettings(), R.id.setting_multilingual);
        MultilingualActivity languages = (MultilingualActivity) followNextActivity();
        assertEquals(View.VISIBLE, languages.findViewById(R.id.english_check_icon).getVisibility());

        // Each language tap starts main again, yet the test keeps tapping the same languages
        // instance for all three choices; choosing French stores 9 under current_language.
        tap(languages, R.id.language_french);
        MainSlidingActivity main = (MainSlidingActivity) followNextActivity();
        assertEquals("Accueil", rowLabel(main, R.id.layout_home_page_item));
        assertEquals(9, prefs().getInt("current_language", 0));

        tap(languages, R.id.language_simple_chinese);
        main = (MainSlidingActivity) followNextActivity();
        assertEquals("首页", rowLabel(main, R.id.layout_home_page_item));

        tap(languages, R.id.language_english);
        main = (MainSlidingActivity) followNextActivity();
        assertEquals("Home page", rowLabel(main, R.id.layout_home_page_item));
        // A new languages screen marks English again, showing that the last choice was stored.
        assertEquals(View.VISIBLE, start(MultilingualActivity.class).findViewById(R.id.english_check_icon).getVisibility());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        tap(openSettings(), R.id.setting_about);
        AboutActivity about = (AboutActivity) followNextActivity();
        assertEquals("Version 1.0", text(about, R.id.about_version));
        tap(about, R.id.setting_return_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void accountScreensWithoutASavedUserGoBackToTheSplash() {
        // Each account screen started with no saved user must finish at once and start the splash.
        // The started intent is taken inside the loop, so each pass checks only its own screen's
        // redirect.
        for (Class<? extends Activity> screen : Arrays.asList(ChangePassWordActivity.class, UserEditActivity.class)) {
            assertTrue(start(screen).isFinishing());
            Intent next = nextStartedActivity();
            assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
