package app.prefs;

import java.util.Calendar;

/**
 * Bounds of the current local day, in epoch milliseconds.
 */
public class DayRange {

    /**
     * Local midnight at the start of today.
     */
    public static long getStartOfDay() {
        // Calendar.getInstance uses the default time zone, so this is the device's local day.
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY rather than HOUR, so afternoon times go back to midnight, not noon.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * One millisecond before tomorrow's start, so days of 23 or 25 hours come out right.
     */
    public static long getEndOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStartOfDay());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }
}
