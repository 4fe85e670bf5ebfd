/*
 * Drives the item, schedule and cart screens against the servers and checks the rules behind them:
 * option choice and pricing, editing a cart line, menu hours, order types, closed locations,
 * delivery areas, coupons and payment. Tests share the Cart singleton and its static order type,
 * and set up a location through Screens.useLocation. They click views, then read alerts with
 * lastAlert or the next screen with follow. Server answers are awaited, and @After resets the
 * cart, signs out and sets billing back to refusing.
 */
package com.wl.usrapp;

import static app.order.Servers.await;
import static com.wl.usrapp.Screens.follow;
import static com.wl.usrapp.Screens.useLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.cart.AddressRepository;
import app.cart.AppManager;
import app.cart.Cart;
import app.cart.CartItem;
import app.cart.CurrentUser;
import app.cart.Order;
import app.order.ApiService;
import app.order.ScheduleUtils;
import app.order.Servers;

/** The item, schedule, cart and checkout screens and the rules they rest on, against the servers. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutScreensTest {
    final Cart cart = Cart.getInstance();

    @After
    public void reset() throws Exception {
        cart.reset();
        ParseUser.logOut();
        Servers.setBillingPays(false);
    }

    /**
     * Reads only android.R.id.message and gives an empty string when there is no dialog at all.
     */
    static String lastAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * A position of 0 or more opens the cart line at that index for editing, which shows the
     * UPDATE label; -1 leaves the extra out for a new line.
     */
    static ItemDetailActivity openItem(String itemId, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class).putExtra("item_id", itemId);
        if (position >= 0) {
            intent.putExtra("position", position);
        }
        return Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
    }

    /**
     * Finds the checkbox whose text equals the label among the rows of groupsLayout, failing with
     * the label when none matches.
     */
    static CheckBox option(ItemDetailActivity item, String label) {
        ViewGroup groups = item.findViewById(R.id.groupsLayout);
        for (int i = 0; i < groups.getChildCount(); i++) {
            CheckBox box = groups.getChildAt(i).findViewById(R.id.optionCheck);
            if (box != null && box.getText().toString().equals(label)) {
                return box;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void anItemIsChosenWithItsOptionsAddedAndItsLineUpdated() throws Exception {
        useLocation("loc1");
        ItemDetailActivity item = openItem("i_burger", -1);
        assertEquals(10, ((ViewGroup) item.findViewById(R.id.groupsLayout)).getChildCount());

        item.findViewById(R.id.action_button).performClick();
        // Adding with no size chosen is refused with the category's rule.
        assertEquals("Size must choose 1 option", lastAlert());
        option(item, "Double +$3.00").setChecked(true);
        option(item, "Cheese +$1.00").setChecked(true);
        // Double and Cheese with quantity 2: 13.50 less the 3.00 and 1.00 options leaves 9.50 per
        // burger, matching the $19.00 subtotal for two burgers with the first size in the cart
        // test.
        item.findViewById(R.id.plusBut).performClick();
        item.findViewById(R.id.action_button).performClick();
        assertTrue(item.isFinishing());
        assertEquals(2, cart.getItem(0).getQuantity());
        assertEquals(13.5, cart.getItem(0).getUnitPrice(), 0);

        ItemDetailActivity edit = openItem("i_burger", 0);
        assertEquals("UPDATE", ((TextView) edit.findViewById(R.id.action_button)).getText().toString());
        // quantityBut lowers the line from 2 to 1, and UPDATE changes that line in place rather
        // than adding another.
        edit.findViewById(R.id.quantityBut).performClick();
        edit.findViewById(R.id.action_button).performClick();
        assertEquals(1, cart.getItemCount());
        assertEquals(1, cart.getItem(0).getQuantity());

        ViewGroup pager = edit.findViewById(R.id.imagePager);
        // Clicking the first pager image opens ImageActivity, which shows this item's single
        // image.
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        ImageActivity images = follow(edit, ImageActivity.class);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) images.findViewById(R.id.image_view_pager)).getAdapter().getCount());
    }

    @Test
    public void anItemOutsideItsMenusHoursOffersTheScheduleScreen() throws Exception {
        useLocation("loc1");
        // Tomorrow at 1:00 PM, after the pancakes' 06:00 AM to 10:30 AM window.
        Calendar afternoon = ScheduleUtils.clearTime(AppManager.getCurrentLocation().getNow());
        afternoon.add(Calendar.DATE, 1);
        afternoon.set(Calendar.HOUR_OF_DAY, 13);
        cart.scheduledTime = afternoon;
        ItemDetailActivity item = openItem("i_pancakes", -1);
        item.findViewById(R.id.action_button).performClick();
        assertTrue(lastAlert().startsWith("Pancakes is available between 06:00 AM - 10:30 AM."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the alert opens the schedule screen, and nothing is added to the cart.
        follow(item, ScheduleOrderActivity.class);
        assertEquals(0, cart.getItemCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickUpIsScheduledForADayAndTime() throws Exception {
        useLocation("loc1");
        ScheduleOrderActivity schedule = Robolectric.buildActivity(ScheduleOrderActivity.class).setup().get();
        schedule.findViewById(R.id.pickUpButton).performClick();
        assertEquals(Order.OrderType.PickUp, Cart.orderType);
        // Choosing pick-up sets the static order type and clears the tip option.
        assertEquals(config.Constants.TIP_NONE, cart.getTipOption());
        RecyclerView days = schedule.findViewById(R.id.timeList);
        assertTrue(days.getAdapter().getItemCount() >= 7);
        // Measuring and laying out the list creates its view holders; without that
        // findViewHolderForAdapterPosition returns null. Position 1 is the second day, and its
        // label must fit on one line.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 200);
        android.widget.Button day = days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dayBtn);
        assertEquals(1, day.getLineCount());
        day.performClick();
        Spinner times = schedule.findViewById(R.id.timeSpinner);
        // A spinner reports a selection only when it changes, so it is moved to 2 and back to 0,
        // with an idle after each, so choosing the first time is registered.
        times.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        times.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        schedule.findViewById(R.id.action_button).performClick();

        assertTrue(schedule.isFinishing());
        Calendar chosen = cart.scheduledTime;
        // The first time on the chosen day reads 12:00 AM, and the day is not today.
        assertEquals("12:00 AM", ScheduleUtils.formatTime(chosen));
        assertTrue(!ScheduleUtils.isToday(chosen));

        // the saved time is shown again and kept
        ScheduleOrderActivity again = Robolectric.buildActivity(ScheduleOrderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScheduleUtils.formatDateTime(chosen), ((TextView) again.findViewById(R.id.selectedTimeText)).getText().toString());
        again.findViewById(R.id.action_button).performClick();
        assertEquals(ScheduleUtils.formatDateTime(chosen), ScheduleUtils.formatDateTime(cart.scheduledTime));

        // as soon as possible stays chosen when the order type changes
        ScheduleOrderActivity asap = Robolectric.buildActivity(ScheduleOrderActivity.class).setup().get();
        asap.findViewById(R.id.asapButton).performClick();
        asap.findViewById(R.id.deliveryButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("As soon as possible", ((TextView) asap.findViewById(R.id.selectedTimeText)).getText().toString());
        asap.findViewById(R.id.action_button).performClick();
        // A null scheduled time stands for as soon as possible.
        assertNull(cart.scheduledTime);
    }

    @Test
    public void aClosedLocationAndADeliveryWithoutDeliveryInfoAreRefused() throws Exception {
        useLocation("loc3");
        Cart.orderType = Order.OrderType.PickUp;
        Robolectric.buildActivity(ScheduleOrderActivity.class).setup();
        // loc3 has no open day in the coming week, so the screen says so as soon as it opens for
        // pick-up.
        assertEquals("This location is closed for next 7 days", lastAlert());

        Cart.orderType = Order.OrderType.Delivery;
        ScheduleOrderActivity schedule = Robolectric.buildActivity(ScheduleOrderActivity.class).setup().get();
        // For delivery the notice shows and the action button is refused with the delivery-info
        // message, leaving no time scheduled; switching to pick-up brings the closed alert back.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.deliveryNotice).getVisibility());
        schedule.findViewById(R.id.action_button).performClick();
        assertEquals(schedule.getString(R.string.delivery_info_required), lastAlert());
        assertNull(cart.scheduledTime);
        schedule.findViewById(R.id.pickUpButton).performClick();
        assertEquals("This location is closed for next 7 days", lastAlert());
    }

    @Test
    public void theCartChecksTheAddressAppliesACouponAndPlacesTheOrderOnceTheCardIsPaid() throws Exception {
        useLocation("loc1");
        CurrentUser user = Servers.signUp();
        user.setDeliveryAddresses(new JSONArray()
                .put(new JSONObject("{name:'Ann', phone:'2175550199', deliveryAddLine1:'1 Lake Shore Dr', deliveryCity:'Chicago', deliveryState:'IL', deliveryZip:'60601'}"))
                .put(new JSONObject("{name:'Ann', phone:'2175550199', deliveryAddLine1:'5 Oak St', deliveryCity:'Springfield', deliveryState:'IL', deliveryZip:'62701'}")));
        user.save();
        // Billing pays only while the card is added and refuses again afterwards, so the first
        // order below is declined.
        Servers.setBillingPays(true);
        List<String> done = new ArrayList<>();
        ApiService.addCard(new JSONObject("{card:{number:'4242424242424242', expMonth:12, expYear:2031}}"), (r, e) -> done.add("" + e));
        await(() -> done.size() == 1);
        AddressRepository.setSelectedCard(AddressRepository.getCards().get(0));
        Servers.setBillingPays(false);
        CartItem burger = new CartItem(AppManager.getCurrentLocation().getMenu().getItem("i_burger"),
                AppManager.getCurrentLocation().getMenu().getItem("i_burger").getOptionCategories(), 2, "");
        // First size at quantity 2: two burgers at 9.50 make the $19.00 subtotal.
        burger.getVariant().get(0).selectOnly(0);
        cart.addItem(burger);

        CartActivity checkout = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals(1, ((LinearLayout) checkout.findViewById(R.id.cartLines)).getChildCount());
        assertEquals("$19.00", ((TextView) checkout.findViewById(R.id.subtotalText)).getText().toString());
        LinearLayout addresses = checkout.findViewById(R.id.addressRows);
        assertEquals(4, addresses.getChildCount());

        // Row 1 is refused as outside the delivery area, and no address is selected.
        addresses.getChildAt(1).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("This address is outside the delivery area.", lastAlert());
        assertNull(cart.selectedAddress);
        addresses = checkout.findViewById(R.id.addressRows);
        addresses.getChildAt(2).performClick();
        // Row 2 is accepted once its distance comes back, after which the delivery fee reads
        // $3.50.
        await(() -> cart.selectedAddress != null && cart.selectedAddress.getDistanceInMeters() > 0);
        assertEquals("$3.50", ((TextView) checkout.findViewById(R.id.deliveryFeeText)).getText().toString());

        ((EditText) checkout.findViewById(R.id.couponInput)).setText("NOPE");
        checkout.findViewById(R.id.applyCouponButton).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && lastAlert().equals("Invalid coupon code."));
        ((EditText) checkout.findViewById(R.id.couponInput)).setText(" tenoff ");
        checkout.findViewById(R.id.applyCouponButton).performClick();
        await(() -> cart.hasDiscount());
        assertEquals("-$1.90", ((TextView) checkout.findViewById(R.id.discountText)).getText().toString());
        // The total shown now is kept to compare with the stored order after it is placed.
        String total = ((TextView) checkout.findViewById(R.id.totalText)).getText().toString();

        checkout.findViewById(R.id.placeOrderButton).performClick();
        // While billing refuses, the order is declined and the cart keeps its line; once billing
        // pays, the order is placed and the cart is emptied.
        await(() -> lastAlert().equals("Payment declined."));
        assertEquals(1, cart.getItemCount());
        Servers.setBillingPays(true);
        checkout.findViewById(R.id.placeOrderButton).performClick();
        await(() -> lastAlert().equals("Your order has been placed."));
        assertEquals(0, cart.getItemCount());

        done.clear();
        Order.fetchPastOrders((r, e) -> done.add("" + e));
        await(() -> done.size() == 1);
        // The fetched order's total, formatted to two decimals, matches the total shown on screen;
        // the order is a delivery and carries the coupon.
        assertEquals("$" + String.format("%.2f", AddressRepository.pastOrders.get(0).getTotalAmount()), total);
        assertTrue(AddressRepository.pastOrders.get(0).isDelivery());
        assertEquals("TENOFF", AddressRepository.pastOrders.get(0).getCoupon().getCouponCode());
    }
}
