/*
 * Converts between Date and text for a caller-given SimpleDateFormat pattern, always in Locale.US,
 * with null standing for a missing or unreadable value in both directions; stringToDate fixes the
 * pattern to the dotted one.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Returns null for null or unparsable text.
     */
    public static Date getDateFromString(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new formatter is built on each call because SimpleDateFormat keeps parsing state
            // and is not thread-safe.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getStringFromDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Reads the "yyyy.MM.dd" text of the birthday buttons.
     */
    public static Date stringToDate(String text) {
        return getDateFromString(text, "yyyy.MM.dd");
    }
}
