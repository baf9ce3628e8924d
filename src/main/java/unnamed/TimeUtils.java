/*
 * Formats and parses the stored and reported timestamps, and works out day and hour boundaries and
 * time zone offsets. Text times always use UTC, but truncateToDay, clampToDay and truncateToHour
 * use the device's default zone. compareDates uses whatever zone the caller passes. The callers
 * must keep these two views apart.
 */
package unnamed;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the usage-data SDK. Stored and reported times are text in UTC,
 * "yyyy-MM-dd HH:mm:ss.S", the format the reporting server sends and reads.
 */
public class TimeUtils {

    /**
     * A new format is built on every call because SimpleDateFormat is not thread-safe, so one
     * shared instance could garble text formatted or parsed at the same time on two threads.
     */
    private static DateFormat newDateFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static Date currentTime() {
        return new Date();
    }

    public static String format(Date date) {
        return newDateFormat().format(date);
    }

    /**
     * @return the date, or null when the text is empty or not in the stored format
     */
    public static Date parse(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            return newDateFormat().parse(text);
        } catch (ParseException e) {
            // Text that does not match the pattern gives null rather than an exception, the same
            // as empty text.
            return null;
        }
    }

    /**
     * Days since the epoch, in UTC.
     */
    public static int getCurrentDay() {
        // 86400000 is the number of milliseconds in a day, and the division truncates. For
        // example, 1 day plus 5 hours after the epoch gives 1.
        return (int) (now() / 86400000L);
    }

    /**
     * The default time zone's offset from UTC now, daylight saving included, in seconds.
     */
    public static int getTimeZoneOffset() {
        return getTimeZoneOffsetSeconds(now());
    }

    /**
     * The default time zone's offset from UTC at the given time, daylight saving included, in
     * seconds.
     */
    public static int getTimeZoneOffsetSeconds(long timeMillis) {
        // getOffset returns milliseconds. For example, a zone at UTC+2 with daylight saving in
        // force gives 7200000, which becomes 7200.
        return TimeZone.getDefault().getOffset(timeMillis) / 1000;
    }

    /**
     * Start of the local day of the date.
     */
    public static Date truncateToDay(Date date) {
        // Calendar.getInstance() uses the default zone, so the result is midnight local time, not
        // midnight UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Start of the local day of the time, in milliseconds.
     */
    public static long clampToDay(long timeMillis) {
        return truncateToDay(new Date(timeMillis)).getTime();
    }

    /**
     * Start of the local hour of the date.
     */
    public static Date truncateToHour(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Compares the days of two dates in the zone: 1 when they fall on the same day, 2 when the
     * earlier one falls on the day before current, 0 otherwise (further apart, or earlier after
     * current).
     */
    public static int compareDates(Date current, Date earlier, TimeZone timeZone) {
        // For example, with current 2 Mar 01:00 and earlier 1 Mar 23:00 in the zone, the first
        // check fails and the shifted earlier date matches, so the result is 2.
        Calendar currentDay = Calendar.getInstance(timeZone);
        currentDay.setTime(current);
        Calendar earlierDay = Calendar.getInstance(timeZone);
        earlierDay.setTime(earlier);
        if (sameDay(currentDay, earlierDay)) {
            return 1;
        }
        // add carries over into the year, so 31 Dec moves to 1 Jan of the next year and the
        // year-end case is still found.
        earlierDay.add(Calendar.DAY_OF_YEAR, 1);
        if (sameDay(currentDay, earlierDay)) {
            return 2;
        }
        return 0;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both the year and the day of year must match; the day of year alone would match the same
        // date in different years.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * For an interval that crosses midnight (dayStart): the day holding the larger part of it.
     * Returns dayStart when the part after midnight is at least as long, else the earlier date.
     */
    public static Date resolveDate(Date current, Date earlier, Date dayStart) {
        long after = current.getTime() - dayStart.getTime();
        long before = dayStart.getTime() - earlier.getTime();
        // For example, with earlier at 23:00, dayStart at 00:00 and current at 00:30, after is 30
        // min and before is 60 min, so the earlier date wins. A tie goes to dayStart.
        return after >= before ? dayStart : earlier;
    }
}
