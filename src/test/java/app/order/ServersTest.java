/*
 * Runs the model's server calls against the servers: locations and menus, orders with billing
 * first refusing and then paying, coupons, an ended session, and distance and geocoding. Nearly
 * every test starts with useLocation, which loads the locations and then the chosen location's
 * menu. Callbacks append strings to a shared list, and the test awaits the list reaching a given
 * size, so each answer's index follows the order in which they are awaited. The Parse user, the
 * billing switch and the Cart singleton outlive a test, so @After resets all three.
 */
package app.order;

import static app.order.Servers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callback.StringCallback;
import app.cart.AddressRepository;
import app.cart.AppManager;
import app.cart.Cart;
import app.cart.CartItem;
import app.cart.Coupon;
import app.cart.CurrentUser;
import app.cart.DeliveryConfig;
import app.cart.DeliveryInfo;
import app.cart.GroupDetail;
import app.cart.ItemDetail;
import app.cart.LocationDetail;
import app.cart.MenuManager;
import app.cart.Order;
import model.Address;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** The model's server calls against the servers of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
    /**
     * Copy-on-write so callbacks running off the test thread can add while await reads the size.
     */
    final List<String> answers = new CopyOnWriteArrayList<>();

    @After
    public void signOut() throws Exception {
        ParseUser.logOut();
        Servers.setBillingPays(false);
        Cart.getInstance().reset();
    }

    /** Loads the business's locations and makes one current, with its menu. */
    static LocationDetail useLocation(String id) throws Exception {
        // The menu is only requested after the locations have arrived. The final string checks
        // that both callbacks ran in that order with null errors.
        List<String> done = new CopyOnWriteArrayList<>();
        AppManager.loadLocations((result, error) -> done.add("locations " + error));
        await(() -> done.size() == 1);
        LocationDetail location = AppManager.findLocation(id);
        AppManager.setCurrentLocation(location, (result, error) -> done.add("menu " + error));
        await(() -> done.size() == 2);
        assertEquals("[locations null, menu null]", done.toString());
        return location;
    }

    /**
     * Joins result and error with a space, so a success with no result reads null null and a
     * failure reads null followed by the message.
     */
    app.callback.Callback recorder() {
        return (result, error) -> answers.add(result + " " + error);
    }

    @Test
    public void theLocationsAndALocationsMenuLoad() throws Exception {
        LocationDetail downtown = useLocation("loc1");

        assertEquals(3, AppManager.getLocations().size());
        assertEquals("Corner Kitchen Downtown", downtown.getName());
        // loc1 and loc2 carry different delivery settings types, and loc3 is not open for pick-up
        // at loc1's current time.
        assertTrue(downtown.deliveryInfo instanceof DeliveryInfo);
        assertTrue(AppManager.findLocation("loc2").deliveryInfo instanceof DeliveryConfig);
        assertFalse(AppManager.findLocation("loc3").isOpenAt(downtown.getNow(), Order.OrderType.PickUp));
        MenuManager menu = downtown.getMenu();
        assertEquals(2, menu.getRootGroupCount());
        assertEquals("Lunch", ((GroupDetail) menu.getRootGroups().get(0)).getGroupName());
        assertEquals("Drinks", ((GroupDetail) menu.getDisplayGroups().get(1)).getGroupName());
        assertEquals(3, menu.getGroup("g_burgers").getItemCount());
        ItemDetail burger = menu.getItem("i_burger");
        assertEquals(3, burger.getOptionCategories().getCount());
        assertEquals(menu.getGroup("g_burgers"), burger.getGroup());
        assertFalse(menu.getItem("i_shake").isLive());
    }

    @Test
    public void anOrderIsDeclinedThenPlacedListedFetchedAndMadeAFavourite() throws Exception {
        LocationDetail downtown = useLocation("loc1");
        Servers.signUp();
        Cart cart = Cart.getInstance();
        Cart.orderType = Order.OrderType.PickUp;
        ItemDetail burger = downtown.getMenu().getItem("i_burger");
        // Quantity 2 with a note; selectOnly(1) picks the second option of the item's first option
        // category.
        CartItem line = new CartItem(burger, burger.getOptionCategories(), 2, "well done");
        line.getVariant().get(0).selectOnly(1);
        cart.addItem(line);

        // a percent coupon applied before the items change: the body's amounts use the current discount
        Coupon tenPercent = new Coupon(new JSONObject("{couponCode:'TENOFF'}"));
        // Marks the coupon valid at 10 percent from a local JSON answer, with no server call.
        tenPercent.applyResponse(new JSONObject("{isCouponValid:true, percentOff:10}"));
        cart.applyCoupon(tenPercent);
        ItemDetail fries = downtown.getMenu().getItem("i_fries");
        cart.addItem(new CartItem(fries, fries.getOptionCategories(), 1, ""));
        // The fries were added after the coupon, so matching taxes and total show the body uses
        // the discount on the current items; the total is compared after rounding to cents.
        JSONObject body = cart.toOrderJson();
        assertEquals(cart.getTaxes(), body.getDouble("taxes"), 0);
        assertEquals(AppUtils.round(cart.getTotal(), 2), body.getDouble("totalAmount"), 0);
        // The coupon and the fries are dropped so the orders below hold only the burger line.
        cart.clearCoupon();
        cart.getItems().remove(1);

        // Billing still refuses here, so the answer is a null result with the declined message.
        cart.placeOrder(cart.toOrderJson(), recorder());
        await(() -> answers.size() == 1);
        assertEquals("null Payment declined.", answers.get(0));

        Servers.setBillingPays(true);
        // Billing now pays, and the card goes to createCustomer; the id of the first card in the
        // JSON answer is used to pay below.
        JSONObject card = new JSONObject("{card:{number:'4242424242424242', expMonth:12, expYear:2031, cvc:'123'}}");
        OrderApi.createCustomer(card, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answers.add(response.body().string());
            }

            @Override
            public void onFailure(Call call, IOException e) {
                answers.add(e.toString());
            }
        });
        await(() -> answers.size() == 2);
        String cardId = new JSONObject(answers.get(1)).getJSONObject("data").getJSONArray("cards").getJSONObject(0).getString("id");

        // the payment request is not written to the log
        PrintStream log = System.out;
        // Standard output is swapped for an auto-flushing buffer and restored in finally, so a
        // timeout still puts it back.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            cart.placeOrder(cart.toOrderJson().put("cardId", cardId), (ids, error) -> answers.add(ids + " " + error));
            await(() -> answers.size() == 3);
        } finally {
            System.setOut(log);
        }
        assertFalse(printed.toString(), printed.toString().contains(cardId));
        // A placed order answers with its ids in brackets and a null error; the id between the
        // brackets is kept for fetchOrder.
        assertTrue(answers.get(2), answers.get(2).matches("\\[\\w+\\] null"));
        String orderId = answers.get(2).substring(1, answers.get(2).indexOf(']'));
        // A second order is placed so there are two past orders whose numbers can be compared.
        cart.placeOrder(cart.toOrderJson().put("cardId", cardId), recorder());
        await(() -> answers.size() == 4);

        Order.fetchPastOrders(recorder());
        await(() -> answers.size() == 5);
        // Index 0 holds the later of the two orders.
        assertEquals(2, AddressRepository.pastOrders.size());
        // each order gets the next number
        assertEquals(AddressRepository.pastOrders.get(1).getOrderNum() + 1, AddressRepository.pastOrders.get(0).getOrderNum());
        Order.fetchOrder(orderId, recorder());
        await(() -> answers.size() == 6);
        Order placed = AddressRepository.pastOrders.get(0);
        assertEquals("Order Placed", placed.getStateText());
        assertEquals(2, placed.getItems().get(0).getQuantity());
        // Half a cent is allowed between the cart's total and the stored amount.
        assertEquals(cart.getTotal(), placed.getTotalAmount(), 0.005);
        assertEquals(downtown, placed.getLocationDetail());

        placed.toggleFavorite(recorder());
        await(() -> answers.size() == 7);
        // Toggling succeeds with a null result and a null error.
        assertEquals("null null", answers.get(6));
        assertTrue(placed.isFavorite());
    }

    @Test
    public void aCouponIsAcceptedAndOthersRefused() throws Exception {
        useLocation("loc1");
        // Records the data's string on success, or the message and reason joined by a space.
        ResultCallback recorder = new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                answers.add(data.toString());
            }

            @Override
            public void onError(String message, String reason) {
                answers.add(message + " " + reason);
            }
        };
        Coupon tenOff = new Coupon("tenoff");
        // Validated against a subtotal of 30; the JSON answer is then applied to the coupon, which
        // makes it valid at 10 percent.
        tenOff.validate(30, recorder);
        await(() -> answers.size() == 1);
        tenOff.applyResponse(new JSONObject(answers.get(0)));
        assertTrue(tenOff.isValid());
        assertEquals(10, tenOff.getPercentOff(), 0);

        // FIVEOFF is checked with a subtotal of 10, below its $20.00 minimum, and NOPE does not
        // exist; both fail with reason 141. The two answers may arrive in either order, so they
        // are found with contains.
        new Coupon("FIVEOFF").validate(10, recorder);
        new Coupon("NOPE").validate(30, recorder);
        await(() -> answers.size() == 3);
        assertTrue(answers.contains("This coupon needs a subtotal of at least $20.00. 141"));
        assertTrue(answers.contains("Invalid coupon code. 141"));
    }

    @Test
    public void anUnknownSessionGets209AndLogsOut() throws Exception {
        useLocation("loc1");
        CurrentUser user = Servers.signUp();
        // Logging out on the server ends the session while the client still holds its token.
        Servers.post("/parse/logout", "{}", user.getSessionToken());

        Order.fetchPastOrders(recorder());
        await(() -> answers.size() == 1);
        // The call fails with the server's message, and the client is signed out as well.
        assertEquals("null Invalid session token", answers.get(0));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void distancesAndGeocodesComeBackAndAnUnknownPlaceIsRefused() throws Exception {
        LocationDetail downtown = useLocation("loc1");
        StringCallback recorder = new StringCallback() {
            @Override
            public void onResult(String result) {
                answers.add(result);
            }

            @Override
            public void onError(String errorMessage) {
                answers.add("error " + errorMessage);
            }
        };
        downtown.computeDistance(new LatLng(39.78, -89.65), recorder);
        await(() -> answers.size() == 1);
        // The distance comes back as a number string, 2174 for this point.
        assertEquals(2174, Integer.parseInt(answers.get(0)));

        Cart cart = Cart.getInstance();
        cart.selectedAddress = new Address(new JSONObject("{deliveryCity:'Chatham'}"));
        // With Chatham as the address's city, the point at the Chatham coordinates is accepted and
        // the other refused; the two answers are checked in call order.
        cart.validateDeliveryAddress(new LatLng(39.6761, -89.7043), recorder);
        cart.validateDeliveryAddress(new LatLng(39.78, -89.65), recorder);
        await(() -> answers.size() == 3);
        assertEquals(new ArrayList<>(List.of("true", "false")), new ArrayList<>(answers.subList(1, 3)));

        List<Object> places = new CopyOnWriteArrayList<>();
        ErrorCallback geocoded = new ErrorCallback() {
            @Override
            public void onSuccess(Object location) {
                // A lookup with no match arrives as a null location and is recorded as none.
                places.add(location == null ? "none" : location);
            }

            @Override
            public void onError(String message) {
                places.add("error " + message);
            }
        };
        AppUtils.geocodeAddress(RuntimeEnvironment.getApplication(), "20 Main St, Chatham IL", geocoded);
        // Each lookup is awaited before the next starts, so places keeps the call order.
        await(() -> places.size() == 1);
        AppUtils.geocodeAddress(RuntimeEnvironment.getApplication(), "Atlantis", geocoded);
        await(() -> places.size() == 2);
        assertEquals(new LatLng(39.6761, -89.7043), places.get(0));
        assertEquals("none", places.get(1));
        // An address containing an ampersand still resolves to the same point.
        AppUtils.geocodeAddress(RuntimeEnvironment.getApplication(), "Bar & Grill, Chatham IL", geocoded);
        await(() -> places.size() == 3);
        assertEquals(new LatLng(39.6761, -89.7043), places.get(2));

        // a reply that is not JSON is an error
        new GeocodeTask(AppUtils.getMapsBaseUrl() + "/terms", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                places.add(data);
            }

            @Override
            public void onError(String message, String reason) {
                places.add("error");
            }
        }, true).execute();
        await(() -> places.size() == 4);
        // The onError branch is the only one that adds the plain string error.
        assertEquals("error", places.get(3));
    }
}
