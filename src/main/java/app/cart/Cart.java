/*
 * Holds one shared shopping cart: its line items, coupon discount, tip choice, order type,
 * delivery address, curbside vehicle and scheduled time. Every money figure is derived from that
 * state in layers. getItemsTotal sums the item prices, getSubtotal subtracts the cached discount,
 * and getTotal adds taxes, service fee, tip and, for delivery, the delivery fee. In this class
 * only validateDeliveryAddress stores the distance on selectedAddress that getDeliveryFee and
 * toOrderJson read, so it must run before those for delivery orders. loadOrder rebuilds the cart
 * from a past order, toOrderJson flattens the state into JSON, and placeOrder reports the payment
 * result on the main thread.
 */
package app.cart;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;
import app.callback.Callback;
import app.callback.StringCallback;
import config.Constants;
import model.Address;
import model.OrderLine;
import app.order.AppUtils;
import app.order.OrderApi;

public class Cart {

    /**
     * Eager singleton. The constructor is private, so every caller of getInstance shares this one
     * mutable object.
     */
    private static final Cart instance = new Cart();


    /**
     * Raw list of CartItem objects. Every loop casts it to ArrayList<CartItem>, so any other
     * element type would throw ClassCastException during iteration.
     */
    public ArrayList items;
    public Calendar scheduledTime;
    private Handler handler;
    /**
     * Placeholder text of the instructions field. setOrderInstructions ignores a value equal to
     * it, so the hint itself is never stored as instructions.
     */
    final String instructionsHint = "Special instructions (ex. gate code is..)";


    public Address selectedAddress;

    private Coupon coupon;

    /**
     * Static, unlike the other fields. The constructor, reset and loadOrder read it to choose the
     * default tip option.
     */
    public static Order.OrderType orderType = Order.OrderType.Delivery;

    /**
     * loadOrder sets this to true, but resets it to false for delivery orders after looking up a
     * saved address.
     */
    public boolean orderLoaded = false;

    public boolean curbsidePickup = false;

    private String tipOption;

    /**
     * Maps each tip option to a fraction of the items total. The custom and none entries start at
     * 0. getTipAmount treats the custom entry as an amount, not a rate.
     */
    public Map tipRates = new HashMap<>();
    private Vehicle vehicle;
    /**
     * Cached discount in currency units. getSubtotal reads it without recomputing, so after items
     * change it only follows them once applyCoupon or computeDiscount runs again.
     */
    private double discountAmount = 0d;
    private String orderInstructions;

    private Cart() {

        tipRates.put(Constants.TIP_10, 0.10d);
        tipRates.put(Constants.TIP_15, 0.15d);
        tipRates.put(Constants.TIP_20, 0.2d);
        tipRates.put(Constants.TIP_CUSTOM, 0d);
        tipRates.put(Constants.TIP_NONE, 0d);

        // instance is created before orderType's initializer runs, so orderType is still null here
        // and the constructor always picks TIP_20.
        tipOption = orderType == Order.OrderType.PickUp ? Constants.TIP_NONE : Constants.TIP_20;
        items = new ArrayList<CartItem>();
        orderInstructions = "";
        discountAmount = 0d;
    }

    /**
     * Reloads the saved addresses and returns the first one whose name, phone and all address
     * fields equal the order's user info, ignoring case. It also sets selectedAddress on a match.
     * optString yields an empty string for a missing key, which only matches an empty stored
     * field. Returns null and leaves selectedAddress unchanged when nothing matches.
     */
    private Address findMatchingAddress(Order order) {
        AddressRepository.loadAddresses();
        for (int i = 0; i < AddressRepository.addresses.size(); i++) {
            if (order.getUserInfo().optString("name").equalsIgnoreCase(AddressRepository.addresses.get(i).getName())
                    && order.getUserInfo().optString("phone").equalsIgnoreCase(AddressRepository.addresses.get(i).getPhone())
                    && order.getUserInfo().optString("deliveryAddLine1").equalsIgnoreCase(AddressRepository.addresses.get(i).getLine1())
                    && order.getUserInfo().optString("deliveryAddLine2").equalsIgnoreCase(AddressRepository.addresses.get(i).getLine2())
                    && order.getUserInfo().optString("deliveryCity").equalsIgnoreCase(AddressRepository.addresses.get(i).getCity())
                    && order.getUserInfo().optString("deliveryState").equalsIgnoreCase(AddressRepository.addresses.get(i).getState())
                    && order.getUserInfo().optString("deliveryZip").equalsIgnoreCase(AddressRepository.addresses.get(i).getZip())) {
                selectedAddress = AddressRepository.addresses.get(i);
                return AddressRepository.addresses.get(i);
            }
        }
        return null;
    }

    /**
     * Taxes each line at its own rate. Lines without a taxId use the location's default percentage
     * from getTaxes. For example, a 12.00 line at 8.25 gives 0.99. Item totals are taken before
     * any coupon discount, and only the final sum is rounded, to 2 decimals.
     */
    private Double computeTaxes(LocationDetail locationDetail) {
        double amount = 0;
        for (CartItem cartItem : (ArrayList<CartItem>) items) {
            Double subtotal = cartItem.getTotalPrice();
            Integer taxId = cartItem.getMenuItem().getTaxId();

            double taxRate = taxId == null ? locationDetail.getTaxes() : locationDetail.getTaxRate(taxId);

            Double taxAmount = subtotal * taxRate / 100d;

            amount += taxAmount;

        }
        return AppUtils.round(amount, 2);
    }

    /**
     * getVehicle() must not be null here. toOrderJson only calls this when curbsidePickup is set.
     */
    private JSONObject vehicleToJson() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vMakeModel", getVehicle().getMakeModel());
            jsonObject.put("vColor", getVehicle().getColor());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public static Cart getInstance() {
        return instance;
    }

    /**
     * NaN marks a field the coupon never set. A coupon whose percent and amount are both zero or
     * NaN therefore counts as no discount.
     */
    public boolean hasDiscount() {
        if (coupon == null) {
            return false;
        } else if (!Double.isNaN(coupon.getPercentOff()) && coupon.getPercentOff() > 0) {
            return true;
        } else if (!Double.isNaN(coupon.getAmountOff()) && (coupon.getAmountOff() > 0.0d)) {
            return true;
        }
        return false;

    }


    // reports "true" when the location is outside the delivery area
    public void validateDeliveryAddress(final LatLng latLng, final StringCallback stringCallback) {
        // When the location's fee type is empty, neither method of stringCallback is called.
        if (!AppManager.getCurrentLocation().deliveryInfo.getFeeType().isEmpty()) {
            final ArrayList<LatLng> zoneCoordinates = AppManager.getCurrentLocation().deliveryInfo.getCoordinates();
            // The address passes the zone test when no polygon is configured, when it lies inside
            // the polygon, or when it lies on its edge within PolyUtil's default tolerance. Only
            // then is the distance checked. Otherwise the result is "true" (out of range) at once,
            // with no distance stored.
            if (zoneCoordinates == null || zoneCoordinates.size() <= 0 || PolyUtil.containsLocation(latLng.latitude, latLng.longitude, zoneCoordinates, true) || PolyUtil.isLocationOnEdge(latLng, zoneCoordinates, true)) {
                // inside the delivery zone or no zone set: compare the distance with the delivery radius
                AppManager.getCurrentLocation().computeDistance(latLng, new StringCallback() {

                    @Override
                    public void onError(String errorMessage) {
                        stringCallback.onError(errorMessage);
                    }

                    @Override
                    public void onResult(String distance) {
                        // The result is the distance in whole meters. It is stored on
                        // selectedAddress, which must be set before this call, because
                        // getDeliveryFee() and toOrderJson() read it later.
                        final int distanceValue = Integer.parseInt(distance);
                        selectedAddress.setDistanceInMeters(distanceValue);

                        int deliveryRadius = AppManager.getCurrentLocation().getDeliveryRadius();

                        // A radius of -1 is reported as an error rather than as in or out of
                        // range.
                        if (deliveryRadius == -1) {
                            stringCallback.onError("Error with computing distance");
                        } else {
                            // Example: 5000 m against a 4828 m radius reports "true". A distance
                            // equal to the radius counts as in range.
                            final boolean outOfRange = distanceValue > deliveryRadius;
                            stringCallback.onResult(outOfRange ? "true" : "false");

                        }
                    }
                });
            } else {
                stringCallback.onResult("true");
            }
        }

    }

    /**
     * Sums quantities, unlike getItemCount, which counts lines. For example, lines of 3 and 1 give
     * 4 here but 2 there.
     */
    public int getTotalQuantity() {
        int total = 0;
        for (CartItem item : (ArrayList<CartItem>) items) {
            total += item.getQuantity();
        }

        return total;
    }

    public void placeOrder(JSONObject paymentObject, final Callback paymentCallback) {

        // OkHttp calls back on a background thread. This main-looper handler makes paymentCallback
        // run on the main thread in every branch.
        handler = new Handler(Looper.getMainLooper());
        System.out.println("CartCollection: placing order");
        OrderApi.acceptPayment(paymentObject, new okhttp3.Callback() {
            @Override
            public void onResponse(Call httpRequest, final Response httpResponse) {
                try {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                JSONObject responseJson = new JSONObject(httpResponse.body().string());

                                // A "data" object means success, and the callback gets a
                                // one-element list with the new orderId and a null message.
                                // Otherwise the server's error message is passed with a null list.
                                if (responseJson.has("data")) {

                                    JSONObject data = responseJson.getJSONObject("data");
                                    ArrayList<String> orderIds = new ArrayList<>();
                                    orderIds.add(data.getString("orderId"));

                                    paymentCallback.onResult(orderIds, null);

                                } else {
                                    String errorMessage = responseJson.getJSONObject("error").getString("message");

                                    // Error code 209 also logs the user out before the error is
                                    // reported.
                                    if (responseJson.getJSONObject("error").getInt("code") == 209) {

                                        AddressRepository.logout();
                                    }

                                    paymentCallback.onResult(null, errorMessage);
                                }

                            } catch (Exception e) {

                                String errorMessage = "An unexpected error occurred while placing order! errMsg: " + e.getMessage();
                                paymentCallback.onResult(null, errorMessage);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call request, final IOException e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        paymentCallback.onResult(null, e.getMessage());
                    }
                });
            }
        });

    }

    /**
     * Zeroing the cached discount makes getSubtotal equal the items total again.
     */
    public void clearCoupon() {
        coupon = null;
        discountAmount = 0d;
    }

    /**
     * Returns the cart to delivery mode with the TIP_20 default. orderType is set to Delivery just
     * before the tip choice, so that choice always yields TIP_20. Instructions become null here,
     * not the empty string the constructor uses. Custom tip amounts in tipRates are kept.
     */
    public void reset() {
        clearCart();
        clearVehicle();
        orderLoaded = false;
        curbsidePickup = false;
        orderInstructions = null;
        scheduledTime = null;
        orderType = Order.OrderType.Delivery;
        tipOption = orderType == Order.OrderType.PickUp ? Constants.TIP_NONE : Constants.TIP_20;
    }

    public void clearVehicle() {
        vehicle = null;
    }

    public void clearCurbsidePickup() {
        curbsidePickup = false;
    }

    /**
     * The coupon must not be null. A non-NaN percentOff takes precedence: 15 percent of a 40.00
     * items total gives 6.00. Otherwise amountOff is used as is, so a coupon with both fields NaN
     * makes the discount, and therefore getSubtotal, NaN.
     */
    public void applyCoupon(Coupon coupon) {
        this.coupon = coupon;
        double percentOff = coupon.getPercentOff();
        double amountOff = coupon.getAmountOff();

        if (!Double.isNaN(percentOff)) {
            discountAmount = this.getItemsTotal() * percentOff / 100d;
        } else {
            discountAmount = amountOff;
        }
    }

    public void setAllItemsEditMode(boolean editMode) {
        for (CartItem cartItem : (ArrayList<CartItem>) items) {
            cartItem.setEditMode(editMode);
        }
    }

    public void setOrderInstructions(String orderInstructions) {
        // A null value passes this check and replaces the stored instructions.
        if (!instructionsHint.equals(orderInstructions)) {
            this.orderInstructions = orderInstructions;
        }
    }

    public void setTipOption(String tipOption) {
        this.tipOption = tipOption;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public void toggleCurbsidePickup() {
        curbsidePickup = !curbsidePickup;
    }

    public void setItem(CartItem cartItem, int position) {
        // Replaces the line at position. ArrayList.set throws IndexOutOfBoundsException for a
        // position outside the list.
        items.set(position, cartItem);
    }

    public void addItem(CartItem item) {
        items.add(item);
    }

    /**
     * Returns 0 when the location has no delivery rules or no address is selected. Otherwise it
     * uses whatever distance is stored on selectedAddress, and percentage fees apply to the
     * discounted subtotal.
     */
    public double getDeliveryFee() {
        if (AppManager.getCurrentLocation().deliveryInfo != null && selectedAddress != null) {

            return AppManager.getCurrentLocation().deliveryInfo.getDeliveryFee(selectedAddress.getDistanceInMeters(), getSubtotal());
        } else {
            return 0;
        }
    }

    /**
     * TIP_NONE gives 0, and TIP_CUSTOM returns the stored custom amount itself. Other options
     * multiply the items total before discount: TIP_15 on 40.00 gives 6.00. An option missing from
     * tipRates yields null, and unboxing it throws NullPointerException.
     */
    public double getTipAmount(String tipOption) {

        if (tipOption.equals(Constants.TIP_NONE)) {
            return 0;
        }

        if (tipOption.equals(Constants.TIP_CUSTOM)) {
            return (double) tipRates.get(tipOption);
        }

        return getItemsTotal() * (double) tipRates.get(tipOption);
    }

    /**
     * The delivery fee is taxed at the location's default rate, but only for delivery orders whose
     * rules enable it. Item tax comes per line from computeTaxes, on pre-discount prices, when tax
     * config is on; otherwise the discounted subtotal is taxed at the default rate. Example:
     * subtotal 50.00 at 8 with a taxed 5.00 fee gives 4.00 + 0.40 = 4.40.
     */
    public double getTaxes() {

        LocationDetail locationDetail = AppManager.getCurrentLocation();
        DeliveryRules deliveryConfig = AppManager.getCurrentLocation().deliveryInfo;

        double deliveryTaxes = 0d;

        if (orderType == Order.OrderType.Delivery && deliveryConfig != null && deliveryConfig.isTaxDeliveryFee()) {
            deliveryTaxes = getDeliveryFee() * locationDetail.getTaxes() / 100;
        }

        double itemTaxes;

        if (locationDetail.isTaxConfigEnabled()) {
            // If tax config is enabled, use the computed taxes
            itemTaxes = computeTaxes(locationDetail);
        } else {
            // If tax config is not enabled, calculate taxes based on subtotal and location taxes
            itemTaxes = getSubtotal() * locationDetail.getTaxes() / 100;
        }

        return AppUtils.round(itemTaxes + deliveryTaxes, 2);
    }

    /**
     * Order type, tip choice, vehicle and instructions survive this call. reset clears those as
     * well.
     */
    public void clearCart() {
        items.clear();
        clearCoupon();
        selectedAddress = null;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Restores a past order into a freshly reset cart. It returns an empty string when every line
     * was restored, otherwise a comma-joined list of the skipped lines followed by a notice. A
     * line is skipped when its menu item is missing or not live (its raw item id is listed) or
     * when its saved options no longer validate (its name is listed).
     */
    public String loadOrder(Order order) {
        reset();
        String msg = "";
        ArrayList unavailableItems = new ArrayList();

        for (OrderLine orderLine : (ArrayList<OrderLine>) order.getItems()) {
            ItemDetail itemDetail = AppManager.getCurrentLocation().getMenu().getItem(orderLine.getItemId());
            if (itemDetail != null && itemDetail.isLive()) {
                CartItem cartItem = new CartItem(itemDetail,
                        itemDetail.getOptionCategories(),
                        orderLine.getQuantity(),
                        orderLine.getInstructions()
                );

                if (orderLine.selectedOptions != null) {
                    try {
                        // validateOptions applies the saved selections to this new line while
                        // checking them, so a rejected line is simply dropped and never added.
                        boolean valid = cartItem.validateOptions(orderLine.selectedOptions);
                        if (!valid) {
                            unavailableItems.add(itemDetail.getName());
                        } else {
                            addItem(cartItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        unavailableItems.add(itemDetail.name);
                    }
                } else {
                    addItem(cartItem);
                }
            } else {
                unavailableItems.add(orderLine.getItemId());
            }
        }
        if (unavailableItems.size() > 0) {
            msg = TextUtils.join(",", unavailableItems);
            msg = msg + " was not added as either it's not available or it's options have changed. Please review your order.";
        }

        // Goes through the setter so the placeholder hint is filtered out.
        setOrderInstructions(order.getInstructions());

        orderType = order.getOrderType();
        tipOption = orderType == Order.OrderType.PickUp ? Constants.TIP_NONE : Constants.TIP_20;
        orderLoaded = true;

        // The vehicle is restored only if the location currently enables curbside pickup. Delivery
        // orders instead look up a matching saved address, whose distance still has to be
        // validated.
        if (order.getCurbsidePickup() != null && order.getLocationDetail().curbsidePickupEnabled) {
            vehicle = order.getCurbsidePickup();
            curbsidePickup = true;
        } else if (order.isDelivery()) {
            orderLoaded = false;
            selectedAddress = findMatchingAddress(order);
        }

        return msg;
    }

    /**
     * A positive result is the shortfall, measured on the discounted subtotal. For example, a
     * 20.00 minimum with a 15.50 subtotal gives 4.50.
     */
    public double getAmountToMinimum() {
        return AppManager.getCurrentLocation().deliveryInfo.getMinAmount() - getSubtotal();
    }

    /**
     * Uses the cached discount as it stands; nothing is recomputed here.
     */
    public double getSubtotal() {
        return AppUtils.round(getItemsTotal() - discountAmount, 2);

    }

    public CartItem getItem(final int index) {
        return (CartItem) items.get(index);
    }

    public ArrayList getItems() {
        return items;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    /**
     * Same rule as applyCoupon, applied to the stored coupon and the current items. Without a
     * coupon the discount becomes 0. Returns the new value.
     */
    public double computeDiscount() {
        if (coupon == null) {
            discountAmount = 0d;
        } else {
            double percentOff = coupon.getPercentOff();
            double amountOff = coupon.getAmountOff();

            if (!Double.isNaN(percentOff)) {
                discountAmount = this.getItemsTotal() * percentOff / 100d;
            } else {
                discountAmount = amountOff;
            }
        }

        return discountAmount;
    }

    public String getOrderInstructions() {
        return orderInstructions;
    }

    /**
     * Returns null if a JSONException occurs while building.
     */
    public JSONObject toOrderJson() {

        try {
            // The discount follows the items as they are now, so taxes and totalAmount below use it.
            computeDiscount();
            JSONObject orderJson = new JSONObject();
            orderJson.put("userObjectId", CurrentUser.getCurrent().getObjectId());

            orderJson.put("appId", Constants.getAppId());
            orderJson.put("deviceToken", AddressRepository.getDeviceToken());
            orderJson.put("locationObjectId", AppManager.getCurrentLocation().getObjectId());
            orderJson.put("paymentType", AddressRepository.getPaymentMethod().getType().name());
            orderJson.put("itemsToPrep", getTotalQuantity());
            orderJson.put("itemCount", items.size());

            // Item fields are flattened by position, for example itemObjectId0, itemQty0,
            // itemObjectId1. itemCount tells the reader how many indices to expect.
            int j = 0;
            for (CartItem cartItem : (ArrayList<CartItem>) items) {

                orderJson.put("itemObjectId" + j, cartItem.getMenuItem().getId());
                orderJson.put("itemQty" + j, cartItem.getQuantity());
                orderJson.put("itemOrderInst" + j, cartItem.getInstructions());
                orderJson.put("itemOptionCategories" + j, cartItem.getVariant().getSelectedJson());

                j++;
            }

            orderJson.put("taxes", getTaxes());
            orderJson.put("serviceFee", getServiceFee());
            orderJson.put("totalAmount", AppUtils.round(getTotal(), 2));
            orderJson.put("orderOriginatedFrom", "phone");

            orderJson.put("deviceType", "android");

            orderJson.put("orderType", orderType.name());

            if (orderType == Order.OrderType.Delivery) {
                // Delivery orders need selectedAddress set, with its distance already stored by
                // validateDeliveryAddress.
                selectedAddress.writeTo(orderJson);
                orderJson.put("orderDistanceInMeter", selectedAddress.getDistanceInMeters());
                orderJson.put("orderDistance", selectedAddress.getDistance());
                orderJson.put("deliveryFee", getDeliveryFee());

            } else {
                orderJson.put("userPhone", AppUtils.stripNonDigits(CurrentUser.getCurrent().getPhoneNumber()));
            }

            orderJson.put("tipAmount", AppUtils.round(getTipAmount(getTipOption()), 2));

            orderJson.put("orderInstructions", orderInstructions);
            // subTotal is the items total before discount, unlike getSubtotal. The discount is
            // sent separately as discountAmount.
            orderJson.put("subTotal", getItemsTotal());

            if (scheduledTime != null) {
                orderJson.put("scheduledAt", AppUtils.toParseDateJson(scheduledTime));
            }

            if (getCoupon() != null) {
                orderJson.put("couponCode", getCoupon().getCouponCode());
                orderJson.put("discountAmount", computeDiscount());
            }

            if (curbsidePickup) {
                orderJson.put("curbsidePickup", vehicleToJson());
            }

            System.out.println("paymentObject ===========> built");


            return orderJson;
        } catch (
                JSONException je) {
            je.printStackTrace();
        }

        return null;
    }

    public String getTipOption() {
        return tipOption;
    }

    /**
     * The fee is charged only when the location's isServiceFeeAtMost check passes for the
     * discounted subtotal, and it is computed from that same subtotal.
     */
    public double getServiceFee() {


        if (AppManager.getCurrentLocation().isServiceFeeAtMost(getSubtotal())) {
            return AppManager.getCurrentLocation().serviceFee.computeFee(getSubtotal());
        }

        return 0d;
    }

    public String getServiceFeeLabel() {
        // Uses the same condition as getServiceFee, so the label and the fee are shown or omitted
        // together.
        if (AppManager.getCurrentLocation().isServiceFeeAtMost(getSubtotal())) {
            return AppManager.getCurrentLocation().serviceFee.getDescription();
        }

        return "";
    }

    /**
     * Sums unit price times quantity before any discount and rounds once, at the end. It is the
     * base for percentage tips and percentage coupons.
     */
    public double getItemsTotal() {
        double subtotal = 0d;

        for (CartItem cartItem : (ArrayList<CartItem>) items) {
            subtotal = subtotal + cartItem.getTotalPrice();
        }

        return AppUtils.round(subtotal, 2);
    }

    public String getTipLabel() {

        return orderType == Order.OrderType.PickUp ? "Tip Amount:" : "Driver Tip:";
    }

    /**
     * Left unrounded; toOrderJson rounds it. Example delivery order: subtotal 30.00 + fee 4.00 +
     * tax 2.72 (8 percent of both) + service fee 0 + a 20 percent tip of 6.00 = 42.72. Pickup and
     * curbside orders skip the delivery fee.
     */
    public double getTotal() {


        double total = 0d;
        if (orderType == Order.OrderType.Delivery) {
            total = getSubtotal() + getDeliveryFee() + getTaxes() + getServiceFee() + getTipAmount(tipOption);

        } else {

            total = getSubtotal() + getTaxes() + getServiceFee() + getTipAmount(tipOption);

        }

        return total;
    }
}
