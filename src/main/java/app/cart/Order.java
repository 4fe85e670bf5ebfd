/*
 * Models one order read from JSON by parseJson and derives display values from it: title, state
 * text and color, and a contact/address span. The static fetch methods and toggleFavorite call
 * OrderApi, read the reply on the thread that delivers the HTTP callback, update the shared
 * AddressRepository.pastOrders or the favorite flag, and then post the result to the main thread.
 * Each reply carries either a "data" key or an "error" object with a message and a code; code 209
 * logs the session out before the callback runs. Callbacks receive null as their first argument
 * and either null or an error string as their second.
 */
package app.cart;

import app.order.AppUtils;
import app.order.OrderApi;
import app.callback.Callback;
import config.Constants;
import okhttp3.Call;
import okhttp3.Response;
import model.OrderLine;
import model.OrderStateChange;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import com.wl.usrapp.App;
import com.wl.usrapp.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order built from one JSON object. Keys missing from the JSON leave fields at their defaults.
 * The static fetch methods replace AddressRepository.pastOrders and report back through the callback.
 */
public class Order {
    /**
     * A single main-looper Handler shared by all instances; every callback.onResult goes through
     * it, so callers always get results on the main thread, whatever thread the HTTP callback
     * arrives on.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public enum OrderType {
        PickUp,
        Delivery,
        DineIn
    }

    private String orderId;
    private OrderType orderType;
    /**
     * parseJson appends to this list, so parsing twice into the same instance duplicates lines,
     * whereas orderStateChanges is replaced.
     */
    private ArrayList<OrderLine> items = new ArrayList<>();
    private LocationDetail locationDetail;
    private String paymentType;
    private double subTotal;
    private double taxes;
    private int itemCount;
    private int itemsToPrep;
    private long orderNum;
    private double totalAmount;
    private double deliveryFee;
    private JSONObject userInfo;
    private String orderInstructions;
    private String orderState;
    private ArrayList<OrderStateChange> orderStateChanges = new ArrayList<>();
    private Coupon coupon;
    private double tipAmount;
    /**
     * Nullable; isFavorite() treats a missing value as false.
     */
    private Boolean isFavorite;
    private String locationId;
    private String createdAt;
    private String scheduledAt;
    private Vehicle curbsidePickup;

    /**
     * Reset to 0.0 when the key is absent, which makes hasServiceFee return false.
     */
    private double serviceFee;

    /**
     * A JSONException from parseJson is printed and swallowed, leaving the fields read before the
     * failing key set. Other exceptions, such as IllegalArgumentException from an unknown
     * orderType, propagate to the caller.
     */
    public Order(JSONObject obj) {
        try {
            parseJson(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "name, phone. " from userInfo; delivery orders also get "Address: line1, [line2,
     * ]city state zip". For a pickup order only the name and the formatted phone appear.
     */
    private String buildContactInfo() {
        if (userInfo == null) {
            return "NOT AVAILABLE.";
        } else {
            StringBuffer text = new StringBuffer();
            // Any missing key stops the appending, and the text built so far is returned.
            try {
                text.append(userInfo.getString("name"));
                text.append(", ");
                text.append(AppUtils.formatUsPhone(userInfo.getString(("phone"))));
                text.append(". ");
                if (isDelivery()) {
                    text.append("Address: ");
                    text.append(userInfo.getString("deliveryAddLine1"));
                    text.append(", ");
                    if (userInfo.has("deliveryAddLine2")
                            && !userInfo.getString("deliveryAddLine2").isEmpty()) {
                        text.append(userInfo.getString("deliveryAddLine2"));
                        text.append(", ");
                    }
                    text.append(userInfo.getString("deliveryCity"));
                    text.append(" ");
                    text.append(userInfo.getString("deliveryState"));
                    text.append(" ");
                    text.append(userInfo.getString("deliveryZip"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return text.toString();
        }
    }

    /**
     * On success AddressRepository.pastOrders holds just this order. On an error body with code 209 the session
     * is logged out before the error reaches the callback. A reply that cannot be read reaches the
     * callback as an error with the JSONException's message.
     */
    public static void fetchOrder(String orderId, Callback callback) {
        OrderApi.getOrder(orderId, new okhttp3.Callback() {

            @Override
            public void onResponse(Call request, Response response) throws IOException {
                try {
                    // The body is read once into a string; the JSON is parsed from that string.
                    JSONObject responseJson = new JSONObject(response.body().string());
                    if (responseJson.has("data")) {
                        JSONObject orderJson = responseJson.getJSONObject("data");
                        // The Order constructor swallows its own JSONException, so the catch below
                        // only sees failures in the reply envelope.
                        Order order = new Order(orderJson);
                        // AddressRepository.pastOrders is replaced before the completion is posted, so the
                        // callback sees the new list.
                        AddressRepository.pastOrders.clear();
                        AddressRepository.pastOrders.add(order);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null, null);
                            }
                        });
                    } else {
                        // If "error" is missing too, getJSONObject throws a JSONException, and its
                        // message is what reaches the callback.
                        final String error = responseJson.getJSONObject("error").getString("message");
                        int code = responseJson.getJSONObject("error").getInt("code");
                        // The logout runs on the response thread, before the error is posted.
                        if (code == 209) {
                            AddressRepository.logout();
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null, error);
                            }
                        });
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(null, e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call request, IOException e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(null, Constants.NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /**
     * Replaces AddressRepository.pastOrders with the returned orders in response order. If reading an element
     * fails, the list is left as it was and the callback gets the error.
     */
    public static void fetchPastOrders(Callback callback) {
        OrderApi.getPastOrders(new okhttp3.Callback() {

            @Override
            public void onResponse(Call request, Response response) throws IOException {
                try {
                    JSONObject responseJson = new JSONObject(response.body().string());

                    if (responseJson.has("data")) {
                        JSONArray ordersJson = responseJson.getJSONArray("data");

                        ArrayList<Order> orders = new ArrayList<>();
                        for (int i = 0; i < ordersJson.length(); ++i) {
                            // Orders are kept in the order of the response array.
                            Order order = new Order(ordersJson.getJSONObject(i));
                            orders.add(order);
                        }
                        AddressRepository.pastOrders.clear();
                        AddressRepository.pastOrders.addAll(orders);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null, null);
                            }
                        });
                    } else {
                        final String error = responseJson.getJSONObject("error").getString("message");
                        int code = responseJson.getJSONObject("error").getInt("code");
                        if (code == 209) {
                            AddressRepository.logout();
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null, error);
                            }
                        });
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(null, e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call request, IOException e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(null, Constants.NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /**
     * Returns a new list in input order and leaves the input unchanged; an empty input gives an
     * empty list.
     */
    public static ArrayList<Order> filterFavorites(ArrayList<Order> orders) {
        ArrayList<Order> favs = new ArrayList<>();
        for (Order ord : orders) {
            if (ord.isFavorite()) {
                favs.add(ord);
            }
        }
        return favs;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    /**
     * Every order that is not a pickup, including one with a null orderType, gets the driver
     * label.
     */
    public String getTipLabel() {
        if (isPickUp()) {
            return "Tip Amount:";
        }

        return "Driver Tip:";
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public JSONObject getUserInfo() {
        return userInfo;
    }

    public Vehicle getCurbsidePickup() { return curbsidePickup; }

    public boolean hasCoupon() {
        return coupon != null;
    }

    /**
     * Counts as curbside only when the order is a pickup and a vehicle was parsed.
     */
    public boolean isCurbsidePickup() {
        return isPickUp() &&  curbsidePickup != null;
    }

    public boolean isDelivery() {
        return orderType == OrderType.Delivery;
    }

    public boolean isPickUp() {
        return orderType == OrderType.PickUp;
    }

    /**
     * Exact comparison with zero: a fee parsed as 0 counts as having no fee.
     */
    public boolean hasServiceFee() {
        return serviceFee != 0;
    }

    /**
     * Each key is optional, but present keys are read with strict getters, so a value of the wrong
     * type throws and the keys after it are not read. Fields whose keys are absent keep their
     * previous values, except serviceFee, which resets to 0.0, and curbsidePickup, which resets to
     * null.
     */
    public void parseJson(JSONObject obj) throws JSONException {
        if (obj.has("objectId")) {
            orderId = obj.getString("objectId");
        }
        if(obj.has("paymentType")) {
            setPaymentType(obj.getString("paymentType"));
        }
        if (obj.has("orderState")) {
            orderState = obj.getString("orderState");
        }
        if (obj.has("orderStateChanges")) {
            JSONArray stateChangesJson = obj.optJSONArray("orderStateChanges");
            ArrayList<OrderStateChange> stateChanges = new ArrayList<>();
            for (int i = 0; i < stateChangesJson.length(); ++i) {
                JSONObject stateChangeJson = stateChangesJson.getJSONObject(i);
                OrderStateChange orderStateChange = new OrderStateChange(stateChangeJson);
                stateChanges.add(orderStateChange);
            }
            orderStateChanges = stateChanges;
        }
        if (obj.has("items")) {
            JSONArray orderLineJsonArray = obj.getJSONArray("items");
            for (int i = 0; i < orderLineJsonArray.length(); ++i) {
                JSONObject orderLineJson = orderLineJsonArray.getJSONObject(i);
                OrderLine orderLine = new OrderLine(orderLineJson);
                items.add(orderLine);
            }
        }
        if (obj.has("subTotal")) {
            subTotal = obj.getDouble("subTotal");
        }
        if (obj.has("tipAmount")) {
            tipAmount = obj.getDouble("tipAmount");
        }
        if (obj.has("orderType")) {
            // The string must match an enum constant exactly, e.g. "Delivery"; "delivery" makes
            // valueOf throw IllegalArgumentException.
            orderType = OrderType.valueOf(obj.getString("orderType"));
        }
        if (obj.has("userInfo")) {
            userInfo = obj.getJSONObject("userInfo");
        }
        // A coupon is created only when couponInfo has a couponCode; otherwise coupon stays null
        // and hasCoupon is false.
        if (obj.has("couponInfo") && obj.getJSONObject("couponInfo").has("couponCode")) {
            coupon = new Coupon(obj.getJSONObject("couponInfo"));
        }
        if (obj.has("deliveryFee")) {
            deliveryFee = obj.getDouble("deliveryFee");
        }
        if (obj.has("orderInstructions")) {
            orderInstructions = obj.getString("orderInstructions");
        }
        if (obj.has("locationDetailPointer")) {
            // Only the pointer's objectId is kept; getLocationDetail resolves it each time it is
            // called.
            setLocationId(obj.getJSONObject("locationDetailPointer").getString("objectId"));
        }
        if (obj.has("orderNum")) {
            orderNum = obj.getLong("orderNum");
        }
        if (obj.has("taxes")) {
            taxes = obj.getDouble("taxes");
        }
        if (obj.has("serviceFee")) {
            serviceFee = obj.getDouble("serviceFee");
        } else {
            serviceFee = 0.0;
        }
        if (obj.has("totalAmount")) {
            totalAmount = obj.getDouble("totalAmount");
        }
        if(obj.has("itemsToPrep")) {
            itemsToPrep = obj.getInt("itemsToPrep");
        }
        if(obj.has("itemCount")) {
            itemCount = obj.getInt("itemCount");
        }
        if(obj.has("createdAt")) {
            createdAt = obj.getString("createdAt");
        }
        if(obj.has("isFavorite")) {
            isFavorite = obj.getBoolean("isFavorite");
        }

        if (obj.has("scheduledAt")) {
            // The nested object is converted to a string by AppUtils.getIsoDate.
            scheduledAt = AppUtils.getIsoDate(obj.getJSONObject("scheduledAt"));
        }

        if (obj.has("curbsidePickup")) {
            JSONObject curbsidePickupJson = obj.getJSONObject("curbsidePickup");
            // Missing vehicle fields become empty strings, so even an empty curbsidePickup object
            // yields a Vehicle, and isCurbsidePickup returns true for pickup orders.
            String makeModel = curbsidePickupJson.optString("vMakeModel","");
            String color = curbsidePickupJson.optString("vColor", "");
            curbsidePickup = new Vehicle(makeModel, color);
        } else { curbsidePickup = null; }
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setScheduledAt(String scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    public void toggleFavorite(Callback callback) {
        // Sends the negated current flag. The local flag flips only after a data reply that
        // contains updatedAt.
        OrderApi.markFavoriteOrder(orderId, !isFavorite(), new okhttp3.Callback() {
            @Override
            public void onResponse(Call request, Response response) throws IOException {
                try {
                    JSONObject responseJson = new JSONObject(response.body().string());

                    if (responseJson.has("data")) {
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        // Without updatedAt the local flag stays as it was, yet the callback still
                        // gets a null error.
                        if (dataJson.has("updatedAt")) {
                            setFavorite(!isFavorite());
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null, null);
                            }
                        });
                    } else {
                        final String error = responseJson.getJSONObject("error").getString("message");
                        int code = responseJson.getJSONObject("error").getInt("code");
                        if (code == 209) {
                            AddressRepository.logout();
                        }
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onResult(null, error);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call request, IOException e) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(null, Constants.NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /**
     * orderState must be non-null, because a switch on a null String throws NullPointerException.
     * States not listed fall to the default, which returns the same color resource as the
     * Delivered group.
     */
    public int getStateColor() {
        switch (orderState) {
            case "Created":
            case "New": {
                return ContextCompat.getColor(App.getInstance(), 2131099650);
            }
            case "Accepted": {
                return ContextCompat.getColor(App.getInstance(), 2131099648);
            }
            case "Rejected": {
                return ContextCompat.getColor(App.getInstance(), 2131099654);
            }
            case "ReadyForPickUp": {
                return ContextCompat.getColor(App.getInstance(), 2131099653);
            }
            case "OutForDelivery": {
                return ContextCompat.getColor(App.getInstance(), 2131099652);
            }
            case "Delivered":
            case "OrderPickedUp":
            case "PickedUp": {
                return ContextCompat.getColor(App.getInstance(), 2131099649);
            }
            default:
                return ContextCompat.getColor(App.getInstance(), 2131099649);
        }
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public double getDeliveryFee() {
        return deliveryFee;
    }

    /**
     * A pickup gets "PickUp By: " and a delivery gets "Deliver To: " before the contact info. Any
     * other type leaves both strings empty, so both spans cover zero characters.
     */
    public SpannableString getAddressSpan() {
        String text = "";
        String label = "";
        if (isPickUp()) {
            label = "PickUp By: ";
            text = label + buildContactInfo();
        } else if (isDelivery()) {
            label = "Deliver To: ";
            text = label + buildContactInfo();
        }

        SpannableString spannableString = new SpannableString(text);
        // label prefix in bold, the rest normal; any other order type gives an empty text
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        spannableString.setSpan(new StyleSpan(Typeface.NORMAL), label.length(), text.length(), 0);

        return spannableString;
    }

    public Boolean isFavorite() {
        return isFavorite == null ? false : isFavorite;
    }

    /**
     * Uses itemsToPrep when it is non-zero, otherwise itemCount. Example: itemsToPrep 0 and
     * itemCount 1 give "Delivery (1 item )"; itemsToPrep 3 on a curbside order gives "Curbside
     * Pickup (3 items )". A null orderType on a non-curbside order throws when name() is called.
     */
    public String getTitle() {
        String title = isCurbsidePickup() ? "Curbside Pickup" : orderType.name();
        if (itemsToPrep != 0) {
            // The plural form applies only to counts above 1, so 0 gives "(0 item )".
            title += " (" + itemsToPrep + (itemsToPrep > 1 ? " items )" : " item )");
        } else {
            title += " (" + itemCount + (itemCount > 1 ? " items )" : " item )");

        }
        return title;
    }

    public ArrayList<OrderLine> getItems() {
        return items;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Looked up with AppManager.findLocation on every call. Returns null when it has no entry for the
     * id.
     */
    public LocationDetail getLocationDetail() {
        LocationDetail locationDetail = null;
        if ((locationDetail = AppManager.findLocation(getLocationId())) != null) {
            return locationDetail;
        } else {
            return null;
        }
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getFavoriteIconRes() {
        // The filled icon for favorites; a null flag counts as not favorite.
        return isFavorite() ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_border;
    }

    public String getInstructions() {
        return orderInstructions;
    }

    public long getOrderNum() {
        return orderNum;
    }

    /**
     * orderState must be non-null. Unlisted states, including "New", which does have a color in
     * getStateColor, return an empty string.
     */
    public String getStateText() {
        switch (orderState) {
            case "ReadyForPickUp":
                return App.getInstance().getResources().getString(2131886551);
            case "Rejected":
                return App.getInstance().getResources().getString(2131886553);
            case "NotCompleted":
                return App.getInstance().getResources().getString(2131886547);
            case "Delivered":
                return App.getInstance().getResources().getString(2131886545);
            case "OutForDelivery":
                return App.getInstance().getResources().getString(2131886543);
            case "Accepted":
                return App.getInstance().getResources().getString(2131886539);
            case "PickedUp":
                return App.getInstance().getResources().getString(2131886535);
            case "Created":
                return App.getInstance().getResources().getString(2131886541);
            case "OrderPickedUp":
                return App.getInstance().getResources().getString(2131886549);
            default:
                return "";
        }
    }

    public ArrayList<OrderStateChange> getStateChanges() {
        return orderStateChanges;
    }

    @Override
    public String toString() {
        // serviceFee, scheduledAt and curbsidePickup are not included in this text.
        return "Order{" +
                "orderId='" + orderId + '\'' +
                ", orderType=" + orderType +
                ", items=" + items +
                ", locationDetail=" + locationDetail +
                ", paymentType='" + paymentType + '\'' +
                ", subTotal=" + subTotal +
                ", taxes=" + taxes +
                ", itemCount=" + itemCount +
                ", itemsToPrep=" + itemsToPrep +
                ", orderNum=" + orderNum +
                ", totalAmount=" + totalAmount +
                ", deliveryFee=" + deliveryFee +
                ", userInfo=" + userInfo +
                ", orderInstructions='" + orderInstructions + '\'' +
                ", orderState='" + orderState + '\'' +
                ", orderStateChanges=" + orderStateChanges +
                ", couponInfo=" + coupon +
                ", tipAmount=" + tipAmount +
                ", isFavorite=" + isFavorite +
                ", locId='" + locationId + '\'' +
                ", orderCreatedAt='" + createdAt + '\'' +
                '}';
    }

    public OrderType getOrderType() {
        return this.orderType;
    }

    public String getPaymentType() {
        return this.paymentType;
    }

    public String getScheduledAt() {
        return scheduledAt;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public double getSubTotal() {
        return this.subTotal;
    }

    public double getTaxes() {
        return this.taxes;
    }
}
