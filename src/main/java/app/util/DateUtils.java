/*
 * Formats and parses dates with SimpleDateFormat in the default locale and time zone, mostly as
 * yyyy-MM-dd. daysBetween combines both directions, using a format-then-parse round trip to cut
 * each time down to midnight of its calendar day.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Returns candidate minus now in whole calendar days, so a past candidate gives a negative
     * number. For example, a candidate at 23:00 and now at 01:00 the next day gives -1, not 0.
     * Rounding absorbs 23- or 25-hour days around daylight-saving changes.
     */
    public static int daysBetween(long candidate, long now){
        Date c = new Date(candidate);
        Date n = new Date(now);

        String c1 = DateUtils.formatDefaultDate(c);
        String c2 = DateUtils.formatDefaultDate(n);

        Date cDate = DateUtils.parseDefaultDate(c1);
        Date nDate = DateUtils.parseDefaultDate(c2);

        int days = (int) Math.round((cDate.getTime() - nDate.getTime()) / (1000d * 60 * 60 * 24));

        return days;
    }

    public static String formatDateMillis(long millis) {
        Date date = new Date(millis);
        return formatDefaultDate(date);
    }

    public static String formatDefaultDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    /**
     * Builds a new formatter on each call, so no formatter instance is shared between callers.
     */
    public static String formatDate(Date date, String format) {
        SimpleDateFormat formater = new SimpleDateFormat(format, Locale.getDefault());
        return formater.format(date);
    }

    /**
     * Returns null for text that does not match yyyy-MM-dd. daysBetween only passes it text that
     * it has just formatted itself.
     */
    public static Date parseDefaultDate(String dateStr) {
        return parseDate(dateStr, "yyyy-MM-dd");
    }

    // Returns null when the text cannot be parsed
    public static Date parseDate(String dateStr, String format) {
        SimpleDateFormat formater = new SimpleDateFormat(format, Locale.getDefault());
        Date date = null;
        try {
            date = formater.parse(dateStr);
        } catch (ParseException e) {

        }
        return date;
    }

}
