/*
 * Checks how a location's hours for each order type become pick-up slots, open dates and open-at
 * answers, and that a day marked closed has no slots. It also checks how an item under a group
 * with its own hours reports when it can be ordered. Locations come from JSON fragments through
 * CartPricingTest.useLocation. All times are set on tomorrow in the location's own clock, taken
 * from getNow().
 */
package app.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import app.order.ScheduleUtils;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * The same 10:00 AM to 12:00 PM window on every day, so the results do not depend on which
     * weekday tomorrow is.
     */
    static final String WEEK = "{MON:'10:00 AM - 12:00 PM', TUE:'10:00 AM - 12:00 PM', WED:'10:00 AM - 12:00 PM',"
            + " THU:'10:00 AM - 12:00 PM', FRI:'10:00 AM - 12:00 PM', SAT:'10:00 AM - 12:00 PM', SUN:'10:00 AM - 12:00 PM'}";

    /**
     * Midnight of the day after the location's current date, moved to the given 24-hour time;
     * being a whole day ahead, none of its hours lies before getNow().
     */
    static Calendar tomorrowAt(LocationDetail location, int hour, int minute) {
        Calendar day = ScheduleUtils.clearTime(location.getNow());
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        return day;
    }

    @Test
    public void slotsFollowTheHoursOfEachOrderType() throws Exception {
        LocationDetail location = CartPricingTest.useLocation("timeZone:'America/Chicago', openHours:" + WEEK
                + ", deliveryHours:{MON:'11:00 AM - 11:30 AM', TUE:'11:00 AM - 11:30 AM', WED:'11:00 AM - 11:30 AM',"
                + " THU:'11:00 AM - 11:30 AM', FRI:'11:00 AM - 11:30 AM', SAT:'11:00 AM - 11:30 AM', SUN:'11:00 AM - 11:30 AM'}");
        Calendar tomorrow = tomorrowAt(location, 0, 0);

        ArrayList pickUp = location.getSlots(Order.OrderType.PickUp, tomorrow);
        // Slots start at opening, are evenly spaced and stop short of closing: 8 slots from 10:00
        // AM to 11:45 AM means 15-minute steps, and 12:00 PM itself is not a slot.
        assertEquals(8, pickUp.size());
        assertEquals("10:00 AM", ScheduleUtils.formatTime((Calendar) pickUp.get(0)));
        assertEquals("11:45 AM", ScheduleUtils.formatTime((Calendar) pickUp.get(7)));
        // The 11:00 to 11:30 delivery window gives 11:00 and 11:15; dine-in has no hours in the
        // fragment, so it gets no slots.
        assertEquals(2, location.getSlots(Order.OrderType.Delivery, tomorrow).size());
        assertEquals(0, location.getSlots(Order.OrderType.DineIn, tomorrow).size());

        ArrayList dates = location.getAvailableDates(Order.OrderType.PickUp);
        assertTrue(dates.size() >= 7);

        assertTrue(location.isOpenAt(tomorrowAt(location, 10, 30), Order.OrderType.PickUp));
        // 12:30 PM is after pick-up closes; 10:30 AM is open for pick-up but before delivery opens
        // at 11:00.
        assertFalse(location.isOpenAt(tomorrowAt(location, 12, 30), Order.OrderType.PickUp));
        assertFalse(location.isOpenAt(tomorrowAt(location, 10, 30), Order.OrderType.Delivery));
    }

    @Test
    public void aClosedDayHasNoSlotsAndAnItemOutsideItsGroupsHoursSaysWhen() throws Exception {
        LocationDetail location = CartPricingTest.useLocation("timeZone:'America/Chicago', openHours:" + WEEK);
        Calendar tomorrow = tomorrowAt(location, 10, 30);
        String day = ScheduleUtils.dayName(tomorrow.get(Calendar.DAY_OF_WEEK));
        // The hours are put back after the closed check so the item checks below run on an open
        // day.
        location.openHours.put(day, "closed");
        assertEquals(0, location.getSlots(Order.OrderType.PickUp, tomorrow).size());
        location.openHours.put(day, "10:00 AM - 12:00 PM");

        MenuManager menu = new MenuManager();
        // Soups has no hours of its own and sits under Lunch once buildTree runs, so the soup,
        // which points at Soups, follows Lunch's 11:00 AM to 02:00 PM window on tomorrow's day.
        menu.addGroup(new GroupDetail(new JSONObject("{objectId:'lunch', groupName:'Lunch', openHours:{" + day + ":'11:00 AM - 02:00 PM'}}")));
        menu.addGroup(new GroupDetail(new JSONObject("{objectId:'soups', groupName:'Soups', parentGroup:{objectId:'lunch'}}")));
        menu.buildTree();
        ItemDetail soup = new ItemDetail(new JSONObject("{objectId:'s', itemName:'Soup', itemPrice:4, groupDetailPointer:{objectId:'soups'}}"), menu);
        Cart.orderType = Order.OrderType.PickUp;

        // At 10:30 AM the location is open but Lunch is not, so the message names Lunch's window;
        // at 11:30 AM both are open and there is no message.
        assertEquals("Soup is available between 11:00 AM - 02:00 PM.\n It is not available at the current schedule time: "
                + ScheduleUtils.formatDateTime(tomorrow) + ".\nDo you want to change schedule time?", soup.getUnavailableMessage(tomorrow));
        assertNull(soup.getUnavailableMessage(tomorrowAt(location, 11, 30)));
        // At 1:00 PM Lunch is open but the location closed at noon, which gives the other wording,
        // with no window in it.
        assertEquals("Soup is not available to order at scheduled time:" + ScheduleUtils.formatDateTime(tomorrowAt(location, 13, 0))
                + "\nDo you want to change scheduled time?", soup.getUnavailableMessage(tomorrowAt(location, 13, 0)));
    }
}
