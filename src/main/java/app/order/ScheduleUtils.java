package app.order;

import app.cart.AppManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Our scheduling logic:
 * <p/>
 * Time Conventions:
 * 0-12 hour time will be converted to 24 hour time when computing calendar objects
 */
public abstract class ScheduleUtils {

    /**
     * Uses the device time zone. toCalendar applies a location's zone.
     */
    public static Calendar now() {
        return Calendar.getInstance();
    }

    public static String formatDateTime(Calendar calendar) {
        // The formatter takes the calendar's time zone, so output is local to that calendar rather
        // than the device. For example, 21:05 prints its time part as "09:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd, MMM yyyy hh:mm a", Locale.getDefault());
        dateFormat.setCalendar(calendar);
        dateFormat.setTimeZone(calendar.getTimeZone());
        return dateFormat.format(calendar.getTime());
    }

    public static String formatTime(Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        dateFormat.setCalendar(calendar);
        dateFormat.setTimeZone(calendar.getTimeZone());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Parses 12-hour text into 24-hour fields: "09:30 PM" gives hour 21, minute 30, and "12:15 AM"
     * gives hour 0. Throws ParseException when the text does not match "hh:mm a" with the default
     * locale's AM/PM markers.
     */
    public static TimeOfDay parseTimeOfDay(String timeString) throws ParseException {
        DateFormat format = new SimpleDateFormat("hh:mm a");
        Date date = format.parse(timeString);

        // Reformatting as HH:mm moves the hour into 0–23 without any AM/PM arithmetic here.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
        String text = hourFormat.format(date);
        String[] parts = text.split(":");
        int hour = Integer.parseInt(parts[0].trim());
        int minute = Integer.parseInt(parts[1].trim());

        return new TimeOfDay(hour, minute);
    }

    /**
     * Ranges are separated by "|" and each is "start-end". "09:00 AM - 02:00 PM | 05:00 PM - 10:00
     * PM" yields two TimeRanges. Segments without a dash are skipped, so a blank string yields an
     * empty list.
     */
    public static ArrayList parseRanges(String hoursString) throws ParseException {
        ArrayList ranges = new ArrayList();

        String[] ranges_string = hoursString.trim().split("\\|");
        for (String range_string : ranges_string) {
            range_string = range_string.trim();
            String[] parts = range_string.split("-");

            if (parts.length > 1) {
                TimeOfDay start = parseTimeOfDay(parts[0].trim());
                TimeOfDay end = parseTimeOfDay(parts[1].trim());

                ranges.add(new TimeRange(start, end));
            }
        }

        return ranges;
    }

    /**
     * Mutates the given calendar and returns the same instance.
     */
    public static Calendar clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Produces the keys used for weekHours lookups. Values outside Calendar's day constants give
     * "INVALID", which matches no key.
     */
    public static String dayName(int day) {
        switch (day) {
            case Calendar.MONDAY:
                return "MON";
            case Calendar.TUESDAY:
                return "TUE";
            case Calendar.WEDNESDAY:
                return "WED";
            case Calendar.THURSDAY:
                return "THU";
            case Calendar.FRIDAY:
                return "FRI";
            case Calendar.SATURDAY:
                return "SAT";
            case Calendar.SUNDAY:
                return "SUN";
            default:
                return "INVALID";
        }
    }

    public static Calendar toCalendar(Date date, String timezoneId, Boolean clearSeconds) {
        Calendar calendar = now();
        // The zone is set before the instant, so fields read back in timezoneId. An unknown id
        // falls back to GMT. clearSeconds must not be null, because it is unboxed.
        calendar.setTimeZone(TimeZone.getTimeZone(timezoneId));
        calendar.setTime(date);

        if (clearSeconds) {
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }

        return calendar;
    }

    /**
     * A day counts as closed when it has no entry, is "closed", or has hours that fail to parse.
     * Any one matching range means open.
     */
    public static boolean isOpenAt(Calendar calendar, HashMap weekHours) {
        String dayName = dayName(calendar.get(Calendar.DAY_OF_WEEK));
        ArrayList ranges = getHoursForDay(dayName, weekHours);

        if (ranges == null) {
            return false;
        }

        for (Object obj : ranges) {
            TimeRange range = (TimeRange)obj;
            if (range.contains(calendar)) {
                return true;
            }
        }

        return false;
    }

    public static Boolean isToday(Calendar calendar) {
        // Compares against the selected location's current date. Each calendar's fields are read
        // in its own zone.
        Calendar today = AppManager.getCurrentLocation().getNow();

        Boolean isToday = false;
        if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                && today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            isToday = true;
        }

        return isToday;
    }

    public static ArrayList getHoursForDay(String day, HashMap hours) {
        String data = findHoursValue(day, hours);
        if (data == null) {
            return null;
        }

        // Case-insensitive, so "Closed" also matches.
        if (data.equalsIgnoreCase("closed")) {
            return null;
        } else {
            try {
                return parseRanges(data);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Keys are compared ignoring case, so "mon" and "MON" both match. With keys that differ only
     * in case, HashMap iteration order decides which one wins.
     */
    public static String findHoursValue(String day, HashMap hours) {
        Set<Map.Entry<String, String>> entries = hours.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (entry.getKey().equalsIgnoreCase(day)) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * Compares YEAR and DAY_OF_YEAR, each read in its calendar's own zone.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return    cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
}
