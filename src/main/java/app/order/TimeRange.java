package app.order;

import java.io.PrintStream;
import java.util.Calendar;

public class TimeRange {
    public TimeOfDay start;
    public TimeOfDay end;

    public TimeRange(TimeOfDay start, TimeOfDay end){
        this.start = start;
        this.end = end;
    }

    /**
     * Both ends are inclusive and are placed on the checked calendar's own date and zone. Seconds
     * stay on the checked time: for 09:00–17:00, 17:00:00.000 matches but 17:00:30 does not.
     */
    public boolean contains(Calendar calendar) {
        // Cloning leaves the argument unchanged.
        Calendar start = (Calendar) calendar.clone();
        start.set(Calendar.HOUR_OF_DAY, this.start.hour);
        start.set(Calendar.MINUTE, this.start.minute);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        Calendar end = (Calendar) calendar.clone();
        end.set(Calendar.HOUR_OF_DAY, this.end.hour);
        end.set(Calendar.MINUTE, this.end.minute);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        PrintStream out = System.out;
        out.println("StartDate:" + start.get(Calendar.HOUR_OF_DAY) + " : " + start.get(Calendar.MINUTE) + " " + ((start.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"));
        out.println("EndDate: " + end.get(Calendar.HOUR_OF_DAY) + " : " + end.get(Calendar.MINUTE) + " " + ((end.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"));
        out.println("FromDate:" + calendar.get(Calendar.HOUR_OF_DAY) + " : " + calendar.get(Calendar.MINUTE) + " " + ((calendar.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM"));

        return (calendar.after(start) || calendar.equals(start)) && (calendar.before(end) || calendar.equals(end));
    }
}
