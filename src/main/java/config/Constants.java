/*
 * Holds the app-wide keys, row labels, messages and unit factors used by the cart, the account
 * screens and the location search. It also holds two mutable statics set at run time: the last
 * chosen location and the maps key.
 */
package config;

import com.wl.usrapp.App;
import com.wl.usrapp.R;

public class Constants {
    /** Keys of Cart.tipRates. */
    public static final String TIP_10 = "TIP_10";
    public static final String TIP_15 = "TIP_15";
    public static final String TIP_20 = "TIP_20";
    public static final String TIP_CUSTOM = "TIP_CUSTOM";
    public static final String TIP_NONE = "TIP_NONE";

    /** Rows of My Account (AccountListAdapter). */
    public static final String PROFILE = "Profile";
    public static final String PUSH_NOTIFICATIONS = "Notifications";
    public static final String ADDRESSES = "Delivery Addresses";
    public static final String PAYMENT_CARDS = "Payment Cards";
    public static final String TERMS_OF_SERVICE = "Terms of Service";
    public static final String PRIVACY_POLICY = "Privacy Policy";

    /** AddressRepository.getLoginType() of an email and password account. */
    public static final String LOGIN_PARSE = "parse";

    public static final String locationNotFoundMessage = "The location of this order is no longer available.";

    public static final String NETWORK_ERROR = "Network error. Please check your connection and try again.";

    public static final double METERS_PER_MILE = 1609.344;
    /**
     * Multiplying meters by this gives miles, so 1609.344 m gives 1.0.
     */
    public static final double METERS_TO_MILES = 1 / METERS_PER_MILE;
    /** How far, in miles, the location search looks. */
    public static final double MAX_SEARCH_DISTANCE = 100;

    /** Keys of the hours maps, Monday first, indexed by AppUtils.getDayOfWeek(). */
    public static String[] dayKeys = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};

    /** The last chosen location as "lat,lng,city,state" (LocationDetail.saveLocationKey). */
    public static String locationKey = "";

    /** Key of the maps web services, set by App from the settings. */
    public static String googleApiKey;

    /**
     * Reads the app_id string resource through App.getInstance(), so it works only once the App
     * instance exists.
     */
    public static String getAppId() {
        return App.getInstance().getString(R.string.app_id);
    }
}
