package app.order;

/**
 * hour is 0–23 as produced by parseTimeOfDay; minute is 0–59.
 */
public class TimeOfDay {
    public int hour;
    public int minute;

    public TimeOfDay(int hour, int minute){
        this.hour = hour;
        this.minute = minute;
    }
}
