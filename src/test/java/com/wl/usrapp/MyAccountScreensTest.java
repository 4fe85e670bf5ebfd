/*
 * Drives the account screens under Robolectric against the Servers helpers. A test signs a user up
 * with Servers.signUp, optionally adds a card with addCard and places an order with placeOrder,
 * then builds an activity and reads or clicks its views. The Cart, AddressRepository, CurrentUser
 * and billing flag are shared static state, so signOut clears them after each test. Asynchronous
 * callbacks append to a local list, and await polls until that list reaches the expected size.
 */
package com.wl.usrapp;

import static app.order.Servers.await;
import static com.wl.usrapp.AccountScreensTest.lastMessage;
import static com.wl.usrapp.Screens.follow;
import static com.wl.usrapp.Screens.tapRow;
import static com.wl.usrapp.Screens.useLocation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.cart.AddressRepository;
import app.cart.AppManager;
import app.cart.Cart;
import app.cart.CartItem;
import app.cart.CurrentUser;
import app.cart.Order;
import app.order.ApiService;
import app.order.Servers;
import com.wl.fcm.MyFirebaseInstanceIDService;
import com.wl.pastorder.PastOrderActivity;
import settings.Preferences;

/** Past orders, my account, cards, addresses, messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountScreensTest {
    /**
     * Runs after every test so one test's cart, repository session and billing setting never reach
     * the next. Billing goes back to false here, so a test that needs a card to be accepted must
     * call setBillingPays(true) itself, as addCard does.
     */
    @After
    public void signOut() throws Exception {
        Cart.getInstance().reset();
        AddressRepository.logout();
        Servers.setBillingPays(false);
    }

    /** Adds a card (the billing stand-in set to pay by the test) and chooses it. */
    static void addCard() throws Exception {
        Servers.setBillingPays(true);
        List<String> done = new ArrayList<>();
        // The callback appends "" + e, so a null error still adds the string "null". Waiting for
        // one entry only shows the call returned, not that it succeeded.
        ApiService.addCard(new JSONObject("{card:{number:'4111111111111111', expMonth:1, expYear:2032}}"), (r, e) -> done.add("" + e));
        await(() -> done.size() == 1);
        // placeOrder reads getSelectedCard().getId(), so addCard has to run before placeOrder.
        AddressRepository.setSelectedCard(AddressRepository.getCards().get(0));
    }

    /** Places a pick-up order of fries at the current location. */
    static String placeOrder() throws Exception {
        Cart cart = Cart.getInstance();
        // orderType is a static field on Cart, not state of the instance held in cart.
        Cart.orderType = Order.OrderType.PickUp;
        cart.setTipOption(config.Constants.TIP_NONE);
        // The quantity of 3 is what the reorder step in the past-orders test checks for later.
        cart.addItem(new CartItem(AppManager.getCurrentLocation().getMenu().getItem("i_fries"),
                AppManager.getCurrentLocation().getMenu().getItem("i_fries").getOptionCategories(), 3, ""));
        List<String> ids = new ArrayList<>();
        cart.placeOrder(cart.toOrderJson().put("cardId", AddressRepository.getSelectedCard().getId()), (r, e) -> ids.add(r + " " + e));
        await(() -> ids.size() == 1);
        // Empties the cart once the order is placed. The reorder check then sees only the items
        // that reordering puts back.
        cart.reset();
        // Keeps the text from index 1 up to the first ']'. For example, a recorded "[o1] null"
        // gives "o1".
        return ids.get(0).substring(1, ids.get(0).indexOf(']'));
    }

    @Test
    public void pastOrdersAreListedMadeFavouritesAndOrderedAgain() throws Exception {
        useLocation("loc1");
        Servers.signUp();
        addCard();
        String orderId = placeOrder();
        PastOrderActivity past = Robolectric.buildActivity(PastOrderActivity.class).setup().get();
        ListView list = past.findViewById(R.id.order_listview);
        // The past orders load asynchronously, so this waits until the adapter exists and holds
        // exactly the one order just placed.
        await(() -> list.getAdapter() != null && list.getCount() == 1);
        String date = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.orderDate)).getText().toString();
        // Expects three letters, two digits, a comma, three letters, a four-digit year, then hh:mm
        // and AM or PM.
        assertTrue(date, date.matches("\\w{3} \\d{2}, \\w{3} \\d{4} \\d{2}:\\d{2} [AP]M"));

        past.findViewById(R.id.favorites_tab).performClick();
        assertEquals("You have no favorite order.", ((TextView) past.findViewById(R.id.empty_text)).getText().toString());
        past.findViewById(R.id.all_orders_tab).performClick();
        // Goes back to the all-orders tab so that row 0 is the placed order, then taps its
        // favourite icon.
        list.getAdapter().getView(0, null, list).findViewById(R.id.favorite_icon).performClick();
        // Toggling is asynchronous, so this waits on the model in AddressRepository.pastOrders
        // rather than on the row view.
        await(() -> AddressRepository.pastOrders.get(0).isFavorite());
        past.findViewById(R.id.favorites_tab).performClick();
        assertEquals(1, list.getCount());

        list.getAdapter().getView(0, null, list).findViewById(R.id.reorderButton).performClick();
        follow(past, CartActivity.class);
        // Reordering refills the cart with the quantity of 3 set in placeOrder, and the screen
        // moves on to CartActivity.
        assertEquals(3, Cart.getInstance().getItem(0).getQuantity());

        // the order is no favourite any more: reloads on the favourites tab, one over the other, show that
        List<String> done = new ArrayList<>();
        Order.fetchOrder(orderId, (r, e) -> done.add("" + e));
        await(() -> done.size() == 1);
        // Toggles the only order back out of the favourites, reaching the server directly instead
        // of going through the screen.
        AddressRepository.pastOrders.get(0).toggleFavorite((r, e) -> done.add("" + e));
        await(() -> done.size() == 2);
        // Two loads run back to back. After both finish, the favourites tab must still be empty.
        past.loadOrders();
        past.loadOrders();
        // Waits until no ProgressDialog is showing, which is taken to mean both loads are done.
        await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof app.dialogs.ProgressDialog && d.isShowing()));
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, past.findViewById(R.id.empty_view).getVisibility());

        // An orderId extra opens the screen for a single order: the list container is hidden and
        // the order actions are shown.
        Intent single = new Intent(RuntimeEnvironment.getApplication(), PastOrderActivity.class).putExtra("orderId", orderId);
        PastOrderActivity one = Robolectric.buildActivity(PastOrderActivity.class, single).setup().get();
        ListView oneList = one.findViewById(R.id.order_listview);
        await(() -> oneList.getAdapter() != null);
        assertEquals(View.GONE, one.findViewById(R.id.order_list_container).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.order_actions_container).getVisibility());
        assertEquals(1, oneList.getCount());
    }

    @Test
    public void pastOrdersAskForASignIn() throws Exception {
        useLocation("loc1");
        PastOrderActivity past = Robolectric.buildActivity(PastOrderActivity.class).setup().get();
        // With no signed-in user, the screen shows this message. Its positive button then opens
        // LoginActivity.
        assertEquals("Please login to see your orders", lastMessage());
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        follow(past, LoginActivity.class);
    }

    @Test
    public void myAccountShowsTheProfileAddressesAndCardsAndSignsOut() throws Exception {
        CurrentUser user = Servers.signUp();
        // Gives the user one delivery address, so the addresses row holds a single entry.
        user.setDeliveryAddresses(new org.json.JSONArray().put(new JSONObject("{name:'Ann', deliveryAddLine1:'5 Oak St', deliveryCity:'Springfield', deliveryState:'IL', deliveryZip:'62701'}")));
        user.save();
        addCard();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        ListView rows = account.findViewById(R.id.account_list);
        View profile = rows.getAdapter().getView(0, null, rows);
        assertEquals("Test User\n" + user.getEmail() + "\n(217) 555-0199", ((TextView) profile.findViewById(R.id.detail)).getText().toString());
        // Account rows as this test uses them: 0 is the profile, 1 the push toggle, 2 the
        // addresses list and 4 the terms link.
        RecyclerView addresses = rows.getAdapter().getView(2, null, rows).findViewById(R.id.list);
        assertEquals(1, addresses.getAdapter().getItemCount());

        // Reads the stored push setting first, so the check after the toggle holds whichever value
        // it started with.
        boolean push = Preferences.isPushEnabled(account);
        View pushRow = rows.getAdapter().getView(1, null, rows);
        pushRow.findViewById(R.id.toggle_push).performClick();
        assertEquals(!push, Preferences.isPushEnabled(account));

        // action_button puts the screen into edit mode, in which address rows show a delete icon.
        account.findViewById(R.id.action_button).performClick();
        RecyclerView inEdit = rows.getAdapter().getView(2, null, rows).findViewById(R.id.list);
        // A RecyclerView creates no view holders until it is measured and laid out. The 1000x400
        // layout makes position 0 available to findViewHolderForAdapterPosition.
        inEdit.measure(0, 0);
        inEdit.layout(0, 0, 1000, 400);
        View delete = inEdit.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteIcon);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // the row left shows the message, without a delete icon
        await(() -> {
            inEdit.measure(0, 0);
            inEdit.layout(0, 0, 1000, 400);
            return inEdit.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteIcon).getVisibility() == View.GONE;
        });
        // Fetches the user again, so the check covers the saved data and not only the screen.
        user.fetch();
        assertEquals(0, user.getDeliveryAddresses().length());

        // Row 4 starts an activity whose data is the terms_url string.
        tapRow(rows, 4);
        assertEquals(account.getString(R.string.terms_url), shadowOf(account).getNextStartedActivity().getData().toString());
        tapRow(rows, 0);
        follow(account, EditProfileActivity.class);
        // While a user is signed in, this button signs them out and its label changes to "SIGN
        // IN".
        account.findViewById(R.id.login_button).performClick();
        assertNull(CurrentUser.getCurrent());
        assertEquals("SIGN IN", ((TextView) account.findViewById(R.id.login_button)).getText().toString());
    }

    @Test
    public void aCardIsDeclinedThenAddedChosenAndDeleted() throws Exception {
        Servers.signUp();
        PaymentCardListActivity cards = Robolectric.buildActivity(PaymentCardListActivity.class).setup().get();
        // Both the floating button and add_card_button open AddCardDetailActivity. Each follow
        // takes the next started intent in turn.
        cards.findViewById(R.id.base_fab).performClick();
        follow(cards, AddCardDetailActivity.class);
        cards.findViewById(R.id.add_card_button).performClick();
        AddCardDetailActivity add = follow(cards, AddCardDetailActivity.class);
        ((EditText) add.findViewById(R.id.cardNumberInput)).setText("4242 4242 4242 4242");
        ((EditText) add.findViewById(R.id.expMonthInput)).setText("12");
        ((EditText) add.findViewById(R.id.expYearInput)).setText("2031");
        // Billing was reset to false after the previous test, so this first attempt is declined
        // and the form stays open.
        add.findViewById(R.id.action_button).performClick();
        await(() -> lastMessage().equals("Your card was declined."));
        assertFalse(add.isFinishing());
        // After billing is switched on, the same form is accepted: the activity finishes with
        // RESULT_OK.
        Servers.setBillingPays(true);
        add.findViewById(R.id.action_button).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        RecyclerView list = cards.findViewById(R.id.recycler_view);
        // The card was added from another activity, so the adapter is refreshed and the list laid
        // out before row 0 is read.
        list.getAdapter().notifyDataSetChanged();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Card ending in 4242 (12/2031)", ((TextView) row.findViewById(R.id.card_text)).getText().toString());
        // Tapping a row makes that card the selected card.
        row.findViewById(R.id.card_text).performClick();
        assertEquals("Card ending in 4242 (12/2031)", AddressRepository.getSelectedCard().getLabel());

        // Edit mode shows the delete button. Deleting the selected card also clears the selection.
        cards.findViewById(R.id.action_button).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 400);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_button).performClick();
        await(() -> AddressRepository.getCards().isEmpty());
        assertNull(AddressRepository.getSelectedCard());
    }

    @Test
    public void anAddressIsAddedAndEdited() throws Exception {
        Servers.signUp();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        // Submitting an empty form is rejected with a message and saves nothing.
        add.findViewById(R.id.action_button).performClick();
        assertEquals("Please enter the street, city and zip code", lastMessage());
        ((EditText) add.findViewById(R.id.line1Input)).setText("5 Oak St");
        ((EditText) add.findViewById(R.id.cityInput)).setText("Springfield");
        ((EditText) add.findViewById(R.id.zipInput)).setText("62701");
        add.findViewById(R.id.action_button).performClick();
        await(add::isFinishing);
        // The state is still blank here. Replacing ",  " with ", " keeps the expected text from
        // depending on how the blank field is joined.
        assertEquals("5 Oak St, Springfield, 62701", AddressRepository.addresses.get(0).toDisplayString(true).replace(",  ", ", "));

        // selectedIndex 0 opens the first saved address for editing, with its fields filled in.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class).putExtra("selectedIndex", 0);
        AddAddressActivity change = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        assertEquals("5 Oak St", ((EditText) change.findViewById(R.id.line1Input)).getText().toString());
        ((EditText) change.findViewById(R.id.stateInput)).setText("IL");
        change.findViewById(R.id.action_button).performClick();
        await(change::isFinishing);
        // Saving an edit replaces the address in place, so the count stays at 1.
        assertEquals(1, AddressRepository.addresses.size());
        assertEquals("IL", AddressRepository.addresses.get(0).getState());
    }

    @Test
    public void messagesShowAndThePushTokenIsKeptSavedAndSentWithOrders() throws Exception {
        NotificationMessages messages = Robolectric.buildActivity(NotificationMessages.class).setup().get();
        // The messages screen carries the drawer, and it has five rows.
        assertEquals(5, ((ListView) messages.findViewById(R.id.drawer_list)).getCount());
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).get();
        // Calling onNewToken directly stores the token in AddressRepository and in the Parse
        // installation under "GCMSenderId".
        service.onNewToken("push-token-1");
        assertEquals("push-token-1", AddressRepository.getDeviceToken());
        assertEquals("push-token-1", ParseInstallation.getCurrentInstallation().getString("GCMSenderId"));

        useLocation("loc1");
        Servers.signUp();
        Cart.getInstance().addItem(new CartItem(AppManager.getCurrentLocation().getMenu().getItem("i_fries"),
                AppManager.getCurrentLocation().getMenu().getItem("i_fries").getOptionCategories(), 1, ""));
        // The order type is set before toOrderJson builds the order, and the stored token is sent
        // as deviceToken.
        Cart.orderType = Order.OrderType.PickUp;
        assertEquals("push-token-1", Cart.getInstance().toOrderJson().getString("deviceToken"));
    }
}
