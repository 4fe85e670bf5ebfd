/*
 * Drives screens the way the running app does: each screen is built from the intent the app itself
 * started, and the app's own callbacks are awaited rather than bypassed. The locations must finish
 * loading before one can be looked up and made current, so useLocation runs those steps strictly
 * in that order.
 */
package com.wl.usrapp;

import static app.order.Servers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cart.AppManager;
import app.cart.LocationDetail;

/** Test helpers: screens started the way the app starts them. */
public class Screens {
    /** The screen that activity started last, created from the app's own intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        // peek leaves the intent queued while waiting, and get then removes it, so a later follow
        // sees the screen started after this one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the app opened a different screen than the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Loads the locations and chooses one, with its menu, as the location search does. */
    public static LocationDetail useLocation(String id) throws Exception {
        // A copy-on-write list, because each callback appends while await keeps reading its size;
        // every callback adds its error as text.
        List<String> done = new CopyOnWriteArrayList<>();
        AppManager.loadLocations((result, error) -> done.add("" + error));
        // Waits for the load's single callback before any lookup, since findLocation reads what
        // loadLocations fetched.
        await(() -> done.size() == 1);
        LocationDetail location = AppManager.findLocation(id);
        assertNotNull(location);
        AppManager.setCurrentLocation(location, (result, error) -> done.add("" + error));
        await(() -> done.size() == 2);
        // "" + null gives "null", so this exact text means both callbacks reported no error.
        assertEquals("[null, null]", done.toString());
        return location;
    }

    /** Taps row position of a list. */
    public static void tapRow(ListView list, int position) {
        // The row view comes straight from the adapter with no view to reuse, and position is
        // passed as the row id too, so a click listener reading the id sees the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
