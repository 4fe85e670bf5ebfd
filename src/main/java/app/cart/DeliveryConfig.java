/*
 * Parses a location's delivery settings from JSON: the minimum order, the fee type, tiered fees
 * keyed by distance bound in miles, and an optional polygon zone. getFeeForAmount picks the first
 * tier whose bound covers a distance, and getDeliveryFee turns meters into miles and applies
 * percentage fees to the subtotal.
 */
package app.cart;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.Constants;
import app.order.AppUtils;

public class DeliveryConfig implements DeliveryRules {

    /**
     * minAmount is required and throws if absent. The fee object must also be present, since its
     * keys are read without a null check.
     */
    public DeliveryConfig(JSONObject config) throws JSONException {
        this.taxDeliveryFee = config.optBoolean("taxDeliveryFee", true);
        this.minAmount = config.getDouble("minAmount");

        this.feeType = config.optString("feeType", "");
        this.notifyEmail = config.optString("notifyEmail", null);

        JSONObject feeObject = config.optJSONObject("fee");

        Iterator<String> iterator = feeObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();

            double range;

            // For a range key the upper bound is the tier key, so "0-3" becomes 3.0. A plain key
            // is used as the bound directly. Non-numeric text throws NumberFormatException.
            if (key.contains("-")) {
                range = Double.parseDouble(key.split("-")[1]);
            } else {
                range = Double.parseDouble(key);
            }



            double fee = AppUtils.round(feeObject.getDouble(key), 2);

            feeTiers.put(range, fee);
        }

        if (config.has("coordinates")) {
            JSONArray coords = config.getJSONArray("coordinates");

            for (int i = 0; i < coords.length(); i++) {
                JSONObject coord = coords.getJSONObject(i);

                // Coordinates arrive as strings and are parsed to doubles, so non-numeric text
                // throws.
                double latitude = Double.parseDouble(coord.getString("lat"));
                double longitude = Double.parseDouble(coord.getString("lng"));

                zoneCoordinates.add(new LatLng(latitude, longitude));
            }
        }

    }

    /**
     * TreeMap keeps the bounds ascending, which makes the first match in getFeeForAmount the
     * smallest bound that covers the distance.
     */
    private Map feeTiers = new TreeMap();
    private ArrayList<LatLng> zoneCoordinates = new ArrayList();

    private final boolean taxDeliveryFee;

    private final double minAmount;
    private final String feeType;
    private final String notifyEmail;

    @Override
    public ArrayList getCoordinates() {
        return zoneCoordinates;
    }

    @Override
    public boolean isTaxDeliveryFee() {
        return taxDeliveryFee;
    }

    @Override
    public int getMaxRangeEnd() {

        double max = 0d;

        for (Object e : feeTiers.entrySet()) {
            Map.Entry tier = (Map.Entry<Double, Double>) e;

            double key = (double)tier.getKey();

            if (key > max) {
                max = key;
            }
        }

        return (int)(AppUtils.round(max, 2) * Constants.METERS_PER_MILE);
    }

    @Override
    public double getDeliveryFee(int meters, double subtotal) {

        double miles = meters / Constants.METERS_PER_MILE;

        double amount = getFeeForAmount(miles);

        // For "percentage" the tier value is a percent of the subtotal: 10 on 45.00 gives 4.50.
        // Any other type uses the value as a flat fee.
        if (feeType.equals("percentage")) {
            amount = subtotal * amount / 100d;
        }

        return AppUtils.round(amount, 2);
    }

    @Override
    public double getMinAmount() {
        return minAmount;
    }

    @Override
    public String getFeeType() {
        return feeType;
    }

    /**
     * Example: with tiers 3 to 2.99 and 5 to 4.99, a distance of 4.2 gives 4.99. A distance of 6,
     * beyond every bound, gives 0.
     */
    public double getFeeForAmount(double amount) {


        double fee = 0d;

         for (Object e : feeTiers.entrySet()) {
            Map.Entry pair = (Map.Entry<Double, Double>) e;

            double maxTierAmount = (double)pair.getKey();

             if (amount <= maxTierAmount) {
                 fee = (double)pair.getValue();
                 break;
             }
        }

        return AppUtils.round(fee, 2);
    }

    @Override
    public String toString() {
        return "DeliveryConfig{" +
                "minAmount=" + minAmount +
                ", notifyEmail='" + notifyEmail + '\'' +
                ", feeType=" + feeType +
                ", deliveryFees=" + feeTiers +
                '}';
    }
}
