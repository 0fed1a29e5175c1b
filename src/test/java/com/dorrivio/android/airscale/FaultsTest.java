/*
 * Each test rebuilds one user-visible case end to end through the database, preferences and
 * screens, and asserts what the screen or database shows afterwards. The cases are the chart's
 * drawn weight label in pounds, the guest's gender after a changed choice, picking between two
 * users of the same name, and the language kept after a configuration change.
 */
package com.dorrivio.android.airscale;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.User;

import data.DatabaseOperator;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Faults that gave wrong results on the jobs.
 */
public class FaultsTest extends AppTestCase {

    @Test
    public void chartLabelsTheSelectedWeightInPounds() {
        User anna = saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        addRecord(anna, "2026-12-01 08:00:00", 60f, 22f, 55f, 35f, 2.5f);
        // A currentUnit of "0" selects pounds, as the expected label shows.
        prefs().edit().putString("currentUnit", "0").commit();
        MainSlidingActivity main = start(MainSlidingActivity.class);
        main.findViewById(R.id.layout_chart_item).performClick();
        ShadowLooper.idleMainLooper();
        TextView date = (TextView) main.findViewById(R.id.chart_date);
        // The chart's date is filled in later, so the test waits for it before drawing.
        waitFor(() -> date.getText().length() > 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 250, Bitmap.Config.ARGB_8888));
        // Drawing into a 480 by 250 bitmap lets ShadowCanvas record every text the chart draws.
        main.findViewById(R.id.chart_view).draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        // 60 kg times 2.2046226 lb/kg is 132.28, which rounds to 132.3.
        assertTrue(texts.toString(), texts.contains("132.3lbs"));
    }

    @Test
    public void boyGuestIsStoredAsMale() {
        new DatabaseOperator(app).addUser(new User(0, "Guest", "Guest", 0, new Date(), 0, 60));
        GuestActivity guestInfo = start(GuestActivity.class);
        guestInfo.findViewById(R.id.gender_girl).performClick();
        // Girl is clicked first so that the later boy choice has to replace it.
        guestInfo.findViewById(R.id.gender_boy).performClick();
        ((EditText) guestInfo.findViewById(R.id.user_info_height)).setText("175");
        guestInfo.findViewById(R.id.btn_select_user).performClick();
        assertEquals(1, new DatabaseOperator(app).getUserByEmail("Guest").getGender());
    }

    @Test
    public void usersOfTheSameNameAreToldApartByEmail() {
        saveLoggedInUser("sam1", "Sam", 1, "1980-01-01", 180, 80);
        saveLoggedInUser("sam2", "Sam", 1, "1985-01-01", 175, 70);
        MainSlidingActivity main = start(MainSlidingActivity.class);
        main.findViewById(R.id.btn_select_user).performClick();
        ListView list = (ListView) main.findViewById(R.id.list);
        // A ListView creates its row views only on layout, so the list is measured and laid out at
        // 480 by 800 before any row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The user saved last is current, so row 1 is expected to hold the other user of the same
        // name, marked ic_select_empty.
        ImageView other = (ImageView) list.getChildAt(1).findViewById(R.id.inner_img);
        assertEquals(R.drawable.ic_select_empty, shadowOf(other.getDrawable()).getCreatedFromResId());
        View row = list.getChildAt(1);
        // A down and an up at the same point make a tap on the row.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("sam1", prefs().getString("key_current_user_email", null));
    }

    @Test
    public void chosenLanguageOutlivesAConfigurationChange() {
        MultilingualActivity languages = start(MultilingualActivity.class);
        languages.findViewById(R.id.language_french).performClick();
        // Passes the unchanged configuration to the application; the French strings must stay in
        // place afterwards.
        app.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals("Accueil", app.getString(R.string.home_page));
    }
}
