/*
 * Single-method callback that receives the day chosen in a schedule list.
 */
package app.model;

import java.util.Calendar;

/** Told which day was picked in the schedule's day list. */
public interface DateListener {
    void onDateSelected(Calendar date);
}
