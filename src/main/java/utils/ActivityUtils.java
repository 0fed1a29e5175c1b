package utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {

    /**
     * Screens that start the main screen and stay open under it.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static int dip2px(Context context, float dpValue) {
        return Tools.dip2px(context, dpValue);
    }

    /**
     * Duplicates are kept, so a screen added twice is finished twice by clearAll.
     */
    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes the screens left under the main screen.
     */
    public static void clearAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Emptied only after the loop, since removing entries during the for-each loop would throw
        // ConcurrentModificationException.
        activities.clear();
    }
}
