package app.order;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.wl.usrapp.App;
import com.wl.usrapp.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers: formatting, rounding, dates and the web API's address.
 */
public class AppUtils {

    /** The web API base that OrderApi prefixes to its paths, from the settings. */
    public static String getBaseUrl() {
        return App.getInstance().getString(R.string.api_base_url);
    }

    /** The base of the maps web services (geocoding, distance matrix), from the settings. */
    public static String getMapsBaseUrl() {
        return App.getInstance().getString(R.string.maps_base_url);
    }

    /**
     * Looks the address up with the maps geocoding service; callback gets the first result's
     * LatLng, or null when nothing was found, on the main thread.
     */
    public static void geocodeAddress(Context context, String address, final ErrorCallback callback) {
        OrderApi.geocodeAddress(address, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                JSONObject reply = (JSONObject) obj;
                JSONArray results = reply.optJSONArray("results");
                if (results == null || results.length() == 0) {
                    callback.onSuccess(null);
                    return;
                }
                JSONObject location = results.optJSONObject(0).optJSONObject("geometry").optJSONObject("location");
                callback.onSuccess(new LatLng(location.optDouble("lat"), location.optDouble("lng")));
            }

            @Override
            public void onError(String message, String reason) {
                callback.onError(message);
            }
        }, true);
    }

    /** Rounds half up to the given decimal places, e.g. round(2.345, 2) gives 2.35. */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatCurrency(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    public static String stripNonDigits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** Ten digits become "(555) 123-4567"; anything else is returned as given. */
    public static String formatUsPhone(String phone) {
        String digits = stripNonDigits(phone);
        if (digits.length() != 10) {
            return phone;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** Today's index into Constants.dayKeys: Monday 0 to Sunday 6. */
    public static int getDayOfWeek() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public static void appendSpaces(int count, StringBuilder sb) {
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
    }

    /** A Parse Date: {"__type": "Date", "iso": "2024-05-01T17:30:00.000Z"}. */
    public static JSONObject toParseDateJson(Calendar calendar) throws JSONException {
        JSONObject date = new JSONObject();
        date.put("__type", "Date");
        date.put("iso", isoFormat().format(calendar.getTime()));
        return date;
    }

    /** The "iso" string of a Parse Date. */
    public static String getIsoDate(JSONObject parseDate) {
        return parseDate.optString("iso", null);
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
