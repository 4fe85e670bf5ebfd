/*
 * Walks through the ordering screens under Robolectric: drawer navigation, location search by zip
 * and by device position, switching location with items in the cart, the store home and both menu
 * screens. Most tests pick a location with useLocation, build an activity, click views and check
 * the next started intent through follow or shadowOf. Cart, the AppManager location and the Parse
 * session are static state, so reset clears the cart, signs out and turns billing off after each
 * test.
 */
package com.wl.usrapp;

import static app.order.Servers.await;
import static com.wl.usrapp.Screens.follow;
import static com.wl.usrapp.Screens.tapRow;
import static com.wl.usrapp.Screens.useLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.cart.AppManager;
import app.cart.Cart;
import app.order.Servers;

/** The ordering screens, run against the servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class OrderingScreensTest {
    /**
     * Clears the cart, ends the Parse session and turns billing off, so every test starts signed
     * out with an empty cart.
     */
    @After
    public void reset() throws Exception {
        Cart.getInstance().reset();
        ParseUser.logOut();
        Servers.setBillingPays(false);
    }

    @Test
    public void theNavDrawerOpensEachScreen() throws Exception {
        // until a location is chosen, Home opens the location search
        java.lang.reflect.Field current = AppManager.class.getDeclaredField("currentLocation");
        // Writes null into the static currentLocation by reflection. set(null, ...) works only
        // because the field is static, and setAccessible lets the write ignore the field's access
        // modifier.
        current.setAccessible(true);
        current.set(null, null);
        NotificationMessages first = Robolectric.buildActivity(NotificationMessages.class).setup().get();
        // Row 0 is Home. With no location set, it opens SearchLocationActivity.
        tapRow(first.findViewById(R.id.drawer_list), 0);
        follow(first, SearchLocationActivity.class);

        useLocation("loc1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Entry i is the screen expected from drawer row i. Home is null because tapping it on
        // MainActivity starts nothing.
        Class<?>[] screens = {null, MyAccountActivity.class, NotificationMessages.class,
                SearchLocationActivity.class, com.wl.pastorder.PastOrderActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapRow(drawer, i);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Compares class names, with null on both sides standing for no started intent.
            assertEquals(screens[i] == null ? null : screens[i].getName(), started == null ? null : started.getComponent().getClassName());
        }
        NotificationMessages messages = Robolectric.buildActivity(NotificationMessages.class).setup().get();
        // Once a location is set, Home on another screen returns to MainActivity.
        tapRow(messages.findViewById(R.id.drawer_list), 0);
        follow(messages, MainActivity.class);
    }

    @Test
    public void aLocationIsFoundByZipAndPickingItLoadsItsMenuAndOpensTheStoreHome() throws Exception {
        SearchLocationActivity search = (SearchLocationActivity) StartTest.start();
        Dialog dialog = search.searchDialog;
        ((EditText) dialog.findViewById(R.id.txtZipCode)).setText("62701");
        dialog.findViewById(R.id.search_in_dialog).performClick();
        TextView label = search.findViewById(R.id.resultLabel);
        // The search runs asynchronously, so this waits for the result label to show the count and
        // the place.
        await(() -> label.getText().toString().equals("3 locations near 62701, USA"));
        List<GoogleMap> maps = new ArrayList<>();
        ((SupportMapFragment) search.getSupportFragmentManager().findFragmentById(R.id.mMap)).getMapAsync(maps::add);
        await(() -> !maps.isEmpty());
        List<String> markers = new ArrayList<>();
        for (Marker marker : maps.get(0).getMarkers()) {
            markers.add(marker.getTag() + " " + marker.getTitle());
        }
        // The markers are checked in order. Result row 2 tapped below is loc2, which matches the
        // third marker.
        assertEquals("[loc1 Corner Kitchen Downtown, loc3 Corner Kitchen Airport, loc2 Corner Kitchen Chatham]", markers.toString());
        // The camera is centred on the first marker.
        assertEquals(maps.get(0).getMarkers().get(0).getPosition(), maps.get(0).getCameraPosition().target);

        ListView list = search.findViewById(R.id.resultList);
        list.getAdapter().getView(2, null, list).performClick();
        MainActivity main = follow(search, MainActivity.class);
        assertEquals("loc2", AppManager.getCurrentLocation().getObjectId());
        assertEquals(1, AppManager.getCurrentLocation().getMenu().getRootGroupCount());
        assertEquals("Corner Kitchen Chatham", ((TextView) main.findViewById(R.id.name_view)).getText().toString());
    }

    @Test
    public void anEmptySearchListsTheLocationsAroundTheDeviceWithCoarseLocationOnly() throws Exception {
        useLocation("loc1");
        // Only coarse location is granted, so the current-location search must work without fine
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<SearchLocationActivity> controller = Robolectric.buildActivity(SearchLocationActivity.class).setup();
        SearchLocationActivity search = controller.get();
        search.searchDialog.findViewById(R.id.lytUseCurrentLocation).performClick();
        // The loading dialog is not showing after the tap, even though no location has arrived
        // yet.
        assertFalse(search.loadingDialog.isShowing());
        LocationManager locations = search.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.80);
        here.setLongitude(-89.65);
        // Feeds a network fix to the location manager. Idling the main looper delivers it before
        // the label is read.
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3 locations near You", ((TextView) search.findViewById(R.id.resultLabel)).getText().toString());

        // updates asked for again stop when the screen goes
        search.searchDialog.findViewById(R.id.lytUseCurrentLocation).performClick();
        // The second tap registers a listener again. Destroying the activity must remove it,
        // leaving the list empty.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void pickingAnotherLocationWithItemsInTheCartAsksFirst() throws Exception {
        useLocation("loc1");
        Cart.getInstance().addItem(new app.cart.CartItem(AppManager.getCurrentLocation().getMenu().getItem("i_fries"),
                AppManager.getCurrentLocation().getMenu().getItem("i_fries").getOptionCategories(), 1, ""));
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks loc2 directly while the cart holds one item, which brings up the warning instead
        // of switching.
        search.selectLocation(AppManager.findLocation("loc2"));

        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1 items from the cart will be cleared. Do you want to navigate away?",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Nothing is started until the warning is confirmed. Confirming clears the cart and
        // switches to loc2.
        assertNull(shadowOf(search).getNextStartedActivity());
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        follow(search, MainActivity.class);
        assertEquals(0, Cart.getInstance().getItemCount());
        assertEquals("loc2", AppManager.getCurrentLocation().getObjectId());
    }

    @Test
    public void theStoreHomeShowsTheLocationAndOpensTheMenu() throws Exception {
        useLocation("loc1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("100 Capitol Ave, Springfield, IL 62701", ((TextView) main.findViewById(R.id.address_view)).getText().toString());
        assertEquals("Open", ((TextView) main.findViewById(R.id.status_text_view)).getText().toString());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount());
        ListView details = main.findViewById(R.id.details_list);
        // The store home shows four detail rows. Row 1 dials the phone number, and row 2 opens a
        // web address.
        assertEquals(4, details.getCount());
        // CALL_PHONE is granted so that tapping row 1 starts the dial intent with a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapRow(details, 1);
        assertEquals("tel:2175550101", shadowOf(main).getNextStartedActivity().getData().toString());
        tapRow(details, 2);
        assertEquals("http://127.0.0.1:1337/", shadowOf(main).getNextStartedActivity().getData().toString());

        main.findViewById(R.id.notifications_layout).performClick();
        follow(main, NotificationMessages.class);
        main.findViewById(R.id.checkout_button).performClick();
        // Advances the main looper by 3 seconds, so that anything posted with a delay by the
        // checkout click has run before follow checks for FragmentMenuActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(main, FragmentMenuActivity.class);

        // Row 2 of loc3 opens the same web address as loc1.
        useLocation("loc3");
        MainActivity airport = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapRow(airport.findViewById(R.id.details_list), 2);
        assertEquals("http://127.0.0.1:1337/", shadowOf(airport).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theMenusListTheGroupsAndTheirLiveItems() throws Exception {
        useLocation("loc1");
        // A pancakes item in the cart makes the cart bar visible on the flat menu.
        Cart.getInstance().addItem(new app.cart.CartItem(AppManager.getCurrentLocation().getMenu().getItem("i_pancakes"),
                AppManager.getCurrentLocation().getMenu().getItem("i_pancakes").getOptionCategories(), 1, ""));
        MenuWithoutFragmentActivity flat = Robolectric.buildActivity(MenuWithoutFragmentActivity.class).setup().get();
        ListView list = flat.findViewById(R.id.master_list_view);
        // headers Burgers and Drinks, and their live items (not the shake)
        assertEquals(5, list.getCount());
        assertEquals(android.view.View.VISIBLE, flat.findViewById(R.id.cart_bar).getVisibility());
        flat.findViewById(R.id.menu_button).performClick();
        // The menu button opens a popup with one entry per menu.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView().getCount());
        // Row 1 is the first item under the Burgers header.
        list.getAdapter().getView(1, null, list).performClick();
        ItemDetailActivity item = follow(flat, ItemDetailActivity.class);
        assertEquals("Classic Burger", ((TextView) item.findViewById(R.id.itemNameText)).getText().toString());

        FragmentMenuActivity tabs = Robolectric.buildActivity(FragmentMenuActivity.class).setup().get();
        // Idling lets the pager create its pages before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = tabs.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Breakfast", pager.getAdapter().getPageTitle(1));
        android.view.View page = pager.getChildAt(0);
        ListView lunch = page.findViewById(R.id.listView);
        assertEquals(5, lunch.getCount());
        int[] fabAt = new int[2];
        int[] barAt = new int[2];
        page.findViewById(R.id.fab).getLocationInWindow(fabAt);
        page.findViewById(R.id.cartBar).getLocationInWindow(barAt);
        // In window coordinates, the bottom of the floating button must not fall below the top of
        // the cart bar.
        assertTrue(fabAt[1] + page.findViewById(R.id.fab).getHeight() <= barAt[1]);
        page.findViewById(R.id.fab).performClick();
        ListView sections = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        assertEquals(2, sections.getCount());
        // Choosing the second section in the popup is followed by a read of the second pager page.
        // Its first row shows the item name and the serving hours on two lines.
        tapRow(sections, 1);
        ListView breakfast = pager.getChildAt(1).findViewById(R.id.listView);
        assertEquals("Pancakes\n06:00 AM - 10:30 AM", ((TextView) breakfast.getAdapter().getView(0, null, breakfast).findViewById(R.id.title)).getText().toString());
    }
}
