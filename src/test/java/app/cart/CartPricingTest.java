/*
 * Checks the cart's sums against hand-worked numbers. Each test installs a location and fills the
 * cart with two burgers with cheese (2 × 11.50 = 23.00). It then reads back the subtotal, tax,
 * fees, tip and total. The Cart singleton is shared between tests, so @Before resets it.
 */
package app.cart;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import config.Constants;
import model.Address;

@RunWith(RobolectricTestRunner.class)
public class CartPricingTest {
    static final String BURGER = "{objectId:'i1', itemName:'Burger', itemPrice:10, itemTaxId:1, optionCategories:"
            + "[{category:'Extras', maxChoose:2, options:[{Cheese:{price:1.5}}, {Bacon:{price:2}}]}]}";
    final Cart cart = Cart.getInstance();

    /** Makes a location with the given extra keys the current one; its menu is already there. */
    static LocationDetail useLocation(String extra) throws Exception {
        // The location always has an 8 % tax, and extra can add service-fee, delivery or tax
        // settings.
        LocationDetail location = new LocationDetail(new JSONObject(
                "{objectId:'loc1', taxes:8, location:{latitude:40, longitude:-89}, " + extra + "}"));
        location.setMenu(new MenuManager());
        AppManager.setCurrentLocation(location, (result, error) -> { });
        return location;
    }

    /** Two burgers with cheese: 2 x (10 + 1.50). */
    static CartItem burgersWithCheese() throws Exception {
        ItemDetail burger = new ItemDetail(new JSONObject(BURGER), new MenuManager());
        CartItem line = new CartItem(burger, burger.getOptionCategories(), 2, null);
        // Option 0 of the Extras category is Cheese at 1.50.
        line.getVariant().get(0).toggleOption(0);
        return line;
    }

    static Coupon coupon(String reply) throws Exception {
        Coupon coupon = new Coupon(new JSONObject("{couponCode:'SAVE'}"));
        coupon.applyResponse(new JSONObject(reply));
        return coupon;
    }

    @Before
    public void emptyCart() {
        cart.reset();
    }

    @Test
    public void pickUpWithCouponsTaxServiceFeeAndTips() throws Exception {
        useLocation("serviceFee:{fee:10, feeType:'percentage', desc:'Service', minAmount:20}");
        Cart.orderType = Order.OrderType.PickUp;
        cart.setTipOption(Constants.TIP_NONE);
        cart.addItem(burgersWithCheese());
        assertEquals(23.0, cart.getItemsTotal(), 0);

        cart.applyCoupon(coupon("{isCouponValid:true, percentOff:10}"));
        // 10 % off 23.00 leaves 20.70. Tax is 8 % of that, 1.656 shown as 1.66, and the 10 %
        // service fee is 2.07 because 20.70 passes its 20.00 minimum. 20.70 + 1.66 + 2.07 = 24.43.
        assertEquals(20.70, cart.getSubtotal(), 0);
        assertEquals(1.66, cart.getTaxes(), 0);
        assertEquals(2.07, cart.getServiceFee(), 0);
        assertEquals("Service", cart.getServiceFeeLabel());
        assertEquals(24.43, cart.getTotal(), 1e-9);

        // A second coupon replaces the first. 5 off leaves 18.00, which is under the 20.00
        // minimum, so the fee and its label drop away. The total is then 18.00 + 1.44 tax = 19.44.
        cart.applyCoupon(coupon("{isCouponValid:true, amountOff:5}"));
        assertEquals(18.0, cart.getSubtotal(), 0);
        assertEquals(0, cart.getServiceFee(), 0);
        assertEquals("", cart.getServiceFeeLabel());
        assertEquals(19.44, cart.getTotal(), 1e-9);

        cart.setTipOption(Constants.TIP_15);
        // The 15 % tip is taken from the 23.00 items total before the coupon, not from the 18.00
        // subtotal.
        assertEquals(3.45, cart.getTipAmount(cart.getTipOption()), 1e-9);
        // A custom entry holds an amount, which is returned as it is rather than applied as a
        // rate.
        cart.tipRates.put(Constants.TIP_CUSTOM, 4.0);
        assertEquals(4.0, cart.getTipAmount(Constants.TIP_CUSTOM), 0);

        cart.clearCoupon();
        assertEquals(23.0, cart.getSubtotal(), 0);
    }

    @Test
    public void deliveryWithPerItemTaxTaxedFeeAndDefaultTip() throws Exception {
        useLocation("deliveryConfig:{minAmount:40, feeType:'fixed', fee:{'0-2':3, '5':5}},"
                + " taxConfig:{lastId:1, taxRates:[{id:1, name:'Food', rate:5}]}");
        cart.addItem(burgersWithCheese());
        ItemDetail drink = new ItemDetail(new JSONObject("{objectId:'i2', itemName:'Soda', itemPrice:7}"), new MenuManager());
        cart.addItem(new CartItem(drink, drink.getOptionCategories(), 1, null));
        cart.selectedAddress = new Address(new JSONObject("{name:'Ann', deliveryAddLine1:'1 Main St'}"));
        cart.selectedAddress.setDistanceInMeters(4000);

        // Cart.orderType is static and the other test sets PickUp, so this check shows the cart is
        // in delivery mode after these steps.
        assertEquals(Order.OrderType.Delivery, Cart.orderType);
        assertEquals(30.0, cart.getItemsTotal(), 0);
        // 4000 m is about 2.49 miles, past the 0–2 tier, so the 5-mile tier's 5.00 applies.
        assertEquals(5.0, cart.getDeliveryFee(), 0);
        // 23.00 at 5 % + 7.00 at the location's 8 % + the 5.00 fee at 8 %
        assertEquals(2.11, cart.getTaxes(), 0);
        // 6.00 is 20 % of the 30.00 items total. The total is 30.00 + 5.00 + 2.11 + 6.00 = 43.11,
        // and 10.00 more is needed to reach the 40.00 minimum.
        assertEquals(6.0, cart.getTipAmount(cart.getTipOption()), 1e-9);
        assertEquals(43.11, cart.getTotal(), 1e-9);
        assertEquals(10.0, cart.getAmountToMinimum(), 1e-9);
        assertEquals(3, cart.getTotalQuantity());
    }
}
