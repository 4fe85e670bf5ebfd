package app.cart;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import model.Address;
import payment.PaymentMethod;

/**
 * What the app keeps of the signed-in user: saved addresses, fetched past orders, the push token
 * and the payment method.
 */
public class AddressRepository {
    public static List<Address> addresses = new ArrayList<>();
    /** Filled by Order.fetchPastOrders and Order.fetchOrder. */
    public static ArrayList<Order> pastOrders = new ArrayList<>();
    private static int orderFetchCount = 10;
    private static String pushToken;
    private static final PaymentMethod paymentMethod = new PaymentMethod();

    /** Reads the addresses saved on the current user. */
    public static void loadAddresses() {
        addresses.clear();
        JSONArray saved = CurrentUser.getCurrent().getDeliveryAddresses();
        for (int i = 0; saved != null && i < saved.length(); i++) {
            addresses.add(new Address(saved.optJSONObject(i)));
        }
    }

    /** How many past orders are asked for. */
    public static int getOrderFetchCount() {
        return orderFetchCount;
    }

    public static void setOrderFetchCount(int count) {
        orderFetchCount = count;
    }

    /** Ends the session (also when the server reports it invalid) and forgets the user's data. */
    public static void logout() {
        ParseUser.logOut();
        addresses.clear();
        pastOrders.clear();
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    /** The push token, sent with orders as "deviceToken". */
    public static String getDeviceToken() {
        return pushToken;
    }

    public static PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }
}
