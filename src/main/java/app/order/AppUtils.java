/*
 * Collects stateless helpers used across the ordering screens, plus one piece of shared state: the
 * last message dialog, kept so dismissDialog can close it from anywhere. Server dates travel as
 * UTC ISO strings. toParseDateJson and parseIsoDate use the same fixed pattern, so each reads back
 * what the other writes. Money and phone helpers format for the US, and the map helpers turn
 * LocationDetail lists into markers and views into bitmaps.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.wl.usrapp.App;
import com.wl.usrapp.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cart.LocationDetail;
import app.cart.MapMarkerData;

/**
 * Static helpers: formatting, rounding, dates and the web API's address.
 */
public class AppUtils {
    /**
     * Holds only the most recent dialog from showMessageDialog. Showing another replaces the
     * reference, and dismissDialog clears it.
     */
    private static AlertDialog messageDialog;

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
                // Finding no match counts as success with a null value, not as an error, so
                // callers must check for null.
                if (results == null || results.length() == 0) {
                    callback.onSuccess(null);
                    return;
                }
                // Only the first result is used; its geometry.location object holds lat and lng.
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
        // Going through Double.toString keeps the decimal as it prints. new BigDecimal(2.345)
        // would be slightly below 2.345 and round down to 2.34.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static String formatCurrency(double amount) {
        // Always a dollar sign and two decimals with a dot, whatever the device locale; -1.5
        // prints as $-1.50.
        return String.format(Locale.US, "$%.2f", amount);
    }

    public static String stripNonDigits(String text) {
        // Null gives an empty string, so callers can chain calls without a null check.
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** Ten digits become "(555) 123-4567"; anything else is returned as given. */
    public static String formatUsPhone(String phone) {
        String digits = stripNonDigits(phone);
        // An eleven-digit number with a leading country code, or any partial entry, is returned
        // unchanged with its original punctuation.
        if (digits.length() != 10) {
            return phone;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** Today's index into Constants.dayKeys: Monday 0 to Sunday 6. */
    public static int getDayOfWeek() {
        // Calendar numbers the days Sunday 1 to Saturday 7; adding 5 and taking mod 7 moves Monday
        // (2) to 0 and Sunday (1) to 6.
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
        // Writes the calendar's instant in UTC, whatever the calendar's own time zone.
        date.put("iso", isoFormat().format(calendar.getTime()));
        return date;
    }

    /** The "iso" string of a Parse Date. */
    public static String getIsoDate(JSONObject parseDate) {
        return parseDate.optString("iso", null);
    }

    /** A server time ("2024-05-01T17:30:00.000Z") in the device's time zone, or null when it does not parse. */
    public static Calendar parseIsoDate(String iso) {
        // With a ParsePosition, parse returns null instead of throwing, so bad input and null
        // input both end in null.
        Date date = iso == null ? null : isoFormat().parse(iso, new ParsePosition(0));
        if (date == null) {
            return null;
        }
        // The instant stays the same; only the returned Calendar's fields use the device zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private static SimpleDateFormat isoFormat() {
        // The Z is a literal, so only UTC strings of exactly this shape, milliseconds included,
        // will parse. A new formatter is made per call, so no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** An alert with one button that closes it; callers add to it and show it. */
    public static AlertDialog.Builder buildAlertDialog(Context context, String title, String message, String positiveLabel) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(positiveLabel, null);
    }

    /** Shows a message until dismissDialog() or its OK button closes it. */
    public static void showMessageDialog(Activity activity, Context context, String message, String title) {
        messageDialog = buildAlertDialog(context, title, message, "OK").show();
    }

    public static void dismissDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /** "100 Capitol Ave, Suite 2, Springfield, IL 62701": the lines that are set. */
    public static String formatAddress(LocationDetail location) {
        StringBuilder address = new StringBuilder(location.getAddLine1() == null ? "" : location.getAddLine1());
        // The second line is added only when it is set and not empty; city, state and zip are
        // always appended.
        if (location.getAddLine2() != null && !location.getAddLine2().isEmpty()) {
            address.append(", ").append(location.getAddLine2());
        }
        return address.append(", ").append(location.getCity()).append(", ").append(location.getState())
                .append(" ").append(location.getZipCode()).toString();
    }

    /** A map marker for each location: its name at its position, its id as the snippet. */
    public static ArrayList toMapItems(ArrayList locations) {
        ArrayList<MapMarkerData> items = new ArrayList<>();
        // Unchecked cast: every element must be a LocationDetail with its location set, and the
        // markers follow the list's order.
        for (LocationDetail location : (ArrayList<LocationDetail>) locations) {
            items.add(new MapMarkerData(location.getObjectId(), location.getName(),
                    new LatLng(location.getLocation().getLatitude(), location.getLocation().getLongitude())));
        }
        return items;
    }

    /** Draws a view that is not on screen (a marker's pin) into a bitmap. */
    public static Bitmap captureViewBitmap(Context context, View view) {
        // UNSPECIFIED lets the view take its natural size, and layout then gives it bounds for
        // draw to paint into.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // A view that measures to zero still gets a one-pixel bitmap, because createBitmap rejects
        // zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
