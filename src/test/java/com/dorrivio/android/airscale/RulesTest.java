/*
 * Checks the rules the online jobs rely on, without any network. FormulaConverter's composition,
 * healthy-fat, rounding and unit results are compared exactly against fixed floats. A record must
 * survive a trip through the database and through the map sent to the cloud. Date text that cannot
 * be parsed must give null, and the stored unit preference must start at its default and change
 * when a value is stored.
 */
package com.dorrivio.android.airscale;

import bean.Record;
import bean.User;

import data.DatabaseOperator;

import org.junit.Test;

import java.util.HashMap;

import utils.DateUtils;
import utils.FormulaConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the jobs rest on: body composition, units, records and dates.
 */
public class RulesTest extends AppTestCase {

    @Test
    public void compositionOfATypicalManAndWoman() {
        // A delta of 0 demands the exact rounded floats; the 20.1 fat result is passed straight
        // into getWater.
        assertEquals(20.1f, FormulaConverter.getFat(70, 175, 30, 480, 1), 0);
        assertEquals(58.5f, FormulaConverter.getWater(20.1f, 480, 1), 0);
        assertEquals(44.4f, FormulaConverter.getMuscle(70, 175, 30, 1), 0);
        assertEquals(2.9f, FormulaConverter.getBone(70, 175, 30, 1), 0);

        // The same checks for the woman, where the last argument is 0 instead of 1.
        assertEquals(20.0f, FormulaConverter.getFat(55, 165, 25, 480, 0), 0);
        assertEquals(37.3f, FormulaConverter.getMuscle(55, 165, 25, 0), 0);
        assertEquals(2.3f, FormulaConverter.getBone(55, 165, 25, 0), 0);
    }

    @Test
    public void lowestHealthyFatByAgeBandAndGender() {
        // Band edges: with 1, age 39 gives 8 and age 40 gives 11; with 0, age 59 gives 23 and age
        // 60 gives 24.
        assertEquals(8f, FormulaConverter.getStandarFatMin(39, 1), 0);
        assertEquals(11f, FormulaConverter.getStandarFatMin(40, 1), 0);
        assertEquals(13f, FormulaConverter.getStandarFatMin(60, 1), 0);
        assertEquals(21f, FormulaConverter.getStandarFatMin(39, 0), 0);
        assertEquals(23f, FormulaConverter.getStandarFatMin(59, 0), 0);
        assertEquals(24f, FormulaConverter.getStandarFatMin(60, 0), 0);
    }

    @Test
    public void unitsRoundToOneDecimal() {
        // Results round to one decimal, so 2.125 gives 2.1 and 70.06 gives 70.1; the int cast of
        // cm2ic(170) must give 66.
        assertEquals(2.1f, FormulaConverter.getCorrectTo(2.125), 0);
        assertEquals(70.1f, FormulaConverter.getCorrectTo(70.06f), 0);
        assertEquals(143.3f, FormulaConverter.kg2lb(65), 0);
        assertEquals(66, (int) FormulaConverter.cm2ic(170));
    }

    @Test
    public void recordRoundTripsThroughTheDatabaseAndTheCloudMap() {
        User anna = saveLoggedInUser("anna", "Anna", 0, "1990-01-01", 165, 55);
        addRecord(anna, "2026-12-01 08:30:05", 72.5f, 21.9f, 57.2f, 43.7f, 2.9f);
        Record record = new DatabaseOperator(app).getLastRecord(anna.getId());
        assertEquals(72.5f, record.getWeight(), 0.001f);
        assertEquals(21.9f, record.getFat(), 0.001f);
        // The seconds survive the database round trip.
        assertEquals("2026-12-01 08:30:05", DateUtils.getStringFromDate(record.getTime(), "yyyy-MM-dd HH:mm:ss"));

        HashMap<String, Object> map = record.recordToHashMap();
        // The map holds each value times ten as a number, so 72.5 becomes 725 and 2.9 becomes 29,
        // and the time stays as text.
        assertEquals(725, ((Number) map.get("weight")).intValue());
        assertEquals(219, ((Number) map.get("fat")).intValue());
        assertEquals(572, ((Number) map.get("water")).intValue());
        assertEquals(437, ((Number) map.get("muscle")).intValue());
        assertEquals(29, ((Number) map.get("bone")).intValue());
        assertEquals("2026-12-01 08:30:05", map.get("time"));
    }

    @Test
    public void badDateTextGivesNoDate() {
        // Slashes do not match the dashed pattern, so parsing gives null instead of throwing; null
        // text also gives null.
        assertNull(DateUtils.getDateFromString("1990/01/01", "yyyy-MM-dd"));
        assertNull(DateUtils.getDateFromString(null, "yyyy-MM-dd"));
        assertNull(DateUtils.stringToDate(""));
    }

    @Test
    public void unitIsKgUntilPoundsAreStored() {
        // With nothing stored the unit is 1; storing the string "0" under currentUnit makes the
        // getter return 0.
        assertEquals(1, SharedPreferencesHelper.getCurrentUnit(app));
        prefs().edit().putString("currentUnit", "0").commit();
        assertEquals(0, SharedPreferencesHelper.getInstance().getCurrentUnit(app));
    }
}
