/*
 * Finds period boundaries by stepping a Calendar from an anchor in whole units, so every computed
 * boundary is the anchor plus an exact number of hours, days, weeks or months.
 * calculateBoundaryDate uses calendarField, approximateMillis and truncate to turn an interval
 * type into those steps; the other helpers measure positions within a day or week.
 */
package unnamed;

import com.velnovel.android.mdm.common.sdk.entities.IntervalTypeEnum;

import java.util.Calendar;
import java.util.Date;

/**
 * Period arithmetic for plans, alert rules and time slots, in the device's time zone.
 */
public final class IntervalDateCalculator {

    private IntervalDateCalculator() {}

    /**
     * Returns the start (first millisecond) or end (last millisecond) of the period that holds
     * date. Periods are intervalCount units of intervalType long and are anchored at rootDate,
     * normalized to its hour; without a rootDate they are anchored at the calendar start of the
     * unit holding date. An Unknown interval type gives date back unchanged.
     */
    public static Date calculateBoundaryDate(Date date, IntervalTypeEnum intervalType, int intervalCount, Date rootDate,
            BoundaryTypeEnum boundaryType) {
        int field = calendarField(intervalType);
        if (field < 0) {
            return date;
        }
        // Counts below 1 count as 1, which also keeps periodMillis from being zero.
        int count = Math.max(1, intervalCount);
        Calendar anchor = Calendar.getInstance();
        anchor.setTime(rootDate != null ? normalizeDate(rootDate) : date);
        if (rootDate == null) {
            // Without a root the anchor is the unit's calendar start, e.g. the 1st of the month at
            // midnight.
            truncate(anchor, intervalType);
        }
        // Guess the period index from elapsed time, then correct it a period at a time. Each
        // boundary is counted from the anchor, so month ends don't drift (Jan 31, Feb 28, Mar 31).
        long periodMillis = approximateMillis(intervalType) * count;
        // Integer division rounds toward zero, so for dates before the anchor the guess starts one
        // period high; the loops below fix any such guess.
        int index = (int) ((date.getTime() - anchor.getTimeInMillis()) / periodMillis);
        Calendar start = shifted(anchor, field, index * count);
        while (start.getTime().after(date)) {
            index--;
            start = shifted(anchor, field, index * count);
        }
        // Example: monthly, count 1, root Jan 31 10:30 becomes Jan 31 10:00; for Mar 15 the guess
        // is 1, start Feb 28 10:00 in a non-leap year, next Mar 31 10:00, so the end is Mar 31
        // 09:59:59.999.
        Calendar next = shifted(anchor, field, (index + 1) * count);
        // After this loop start <= date < next holds.
        while (!next.getTime().after(date)) {
            index++;
            start = next;
            next = shifted(anchor, field, (index + 1) * count);
        }
        if (boundaryType == BoundaryTypeEnum.EndBoundary) {
            // The end is one millisecond before the next period starts.
            return new Date(next.getTimeInMillis() - 1);
        }
        return start.getTime();
    }

    /**
     * Returns the date truncated to the start of its hour; null stays null.
     */
    public static Date normalizeDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hourly truncation clears minutes, seconds and milliseconds only.
        truncate(calendar, IntervalTypeEnum.Hourly);
        return calendar.getTime();
    }

    /**
     * Day of the week of date, 1 (Sunday) to 7 (Saturday), as Calendar.DAY_OF_WEEK numbers them.
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Milliseconds elapsed since midnight of date's day.
     */
    public static long getMillisOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        truncate(calendar, IntervalTypeEnum.Daily);
        // On a day with a clock change this counts real elapsed milliseconds, not the wall-clock
        // time.
        return date.getTime() - calendar.getTimeInMillis();
    }

    private static Calendar shifted(Calendar anchor, int field, int amount) {
        // Works on a clone so the shared anchor stays unchanged between shifts.
        Calendar calendar = (Calendar) anchor.clone();
        calendar.add(field, amount);
        return calendar;
    }

    private static int calendarField(IntervalTypeEnum intervalType) {
        switch (intervalType) {
            case Hourly:
                return Calendar.HOUR_OF_DAY;
            case Daily:
                return Calendar.DAY_OF_MONTH;
            case Weekly:
                // Adding WEEK_OF_YEAR moves by whole weeks, also across year ends.
                return Calendar.WEEK_OF_YEAR;
            case Monthly:
                return Calendar.MONTH;
            default:
                // -1 marks a type with no calendar step.
                return -1;
        }
    }

    private static long approximateMillis(IntervalTypeEnum intervalType) {
        switch (intervalType) {
            case Hourly:
                return 3600000L;
            case Daily:
                return 86400000L;
            case Weekly:
                return 604800000L;
            default:
                // Months are guessed as 31 days; the guess only needs to be near, since the loops
                // correct it.
                return 31L * 86400000L;
        }
    }

    private static void truncate(Calendar calendar, IntervalTypeEnum intervalType) {
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        if (intervalType == IntervalTypeEnum.Hourly) {
            return;
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        if (intervalType == IntervalTypeEnum.Weekly) {
            // The week start depends on the Calendar's locale, e.g. Sunday or Monday.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        } else if (intervalType == IntervalTypeEnum.Monthly) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
