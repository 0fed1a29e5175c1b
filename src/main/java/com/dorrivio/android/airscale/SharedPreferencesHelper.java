/*
 * Reads the stored weight unit from the app's private preferences and also offers a lazily created
 * shared instance. getCurrentUnit is static and needs no instance.
 */
package com.dorrivio.android.airscale;

import android.content.Context;

import utils.YHConstants;

public class SharedPreferencesHelper {

    private static SharedPreferencesHelper instance;

    public static synchronized SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    /**
     * The unit that UnitsActivity stores: 1 kg, 0 lb; kg when none is stored.
     */
    public static int getCurrentUnit(Context context) {
        String unit = context.getSharedPreferences(YHConstants.kFileNameOfSharedPreference, Context.MODE_PRIVATE)
                .getString(YHConstants.kCurrentUnit, null);
        // The unit is stored as text, so it is parsed back to an int; when no entry exists it
        // falls back to kg.
        return unit == null ? YHConstants.WeightUnit.WEIGHT_UNIT_KG : Integer.parseInt(unit);
    }
}
