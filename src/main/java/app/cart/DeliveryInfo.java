/*
 * Parses a delivery fee configuration from JSON and answers fee lookups for a trip distance and an
 * order subtotal. The constructor turns each feeMatrix entry into a DeliveryRange, and each range
 * holds PriceRangeFee bands parsed from its feeArray. getDeliveryFee converts meters to whole
 * miles. findFee then picks the first distance range that contains that mile count, and that range
 * picks the first subtotal band that contains the subtotal. A -1 at any level means no range or
 * band matched, and it is passed up unchanged. getCoordinates hands callers the same list object
 * that the constructor filled.
 */
package app.cart;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.order.AppUtils;
import config.Constants;

public class DeliveryInfo implements DeliveryRules {

    /**
     * One subtotal band. Its bounds and fee are rounded to two decimals when parsed, so range
     * checks compare against the rounded bounds.
     */
    public static class PriceRangeFee {
        private final double priceStart;
        private final double priceEnd;
        private final double fee;

        public PriceRangeFee(JSONObject jsonObject) throws JSONException {
            this.priceStart = AppUtils.round(jsonObject.getDouble("priceStart"),2);
            this.priceEnd = AppUtils.round(jsonObject.getDouble("priceEnd"),2);
            this.fee = AppUtils.round(jsonObject.getDouble("fee"), 2);
        }

        /**
         * Both bounds are inclusive, so a subtotal equal to one band's end and the next band's
         * start matches both bands. The caller's first-match loop then picks the earlier band.
         */
        public boolean inRange(double value)  {
            return value >= priceStart && value <= priceEnd;
        }

        public double getFee() {
            return fee;
        }

        @Override
        public String toString() {
            return "PriceRangeFee{" +
                    "priceStart=" + priceStart +
                    ", priceEnd=" + priceEnd +
                    ", fee=" + fee +
                    '}';
        }
    }

    /**
     * One distance band in whole miles, with its subtotal bands kept in JSON order.
     */
    public static class DeliveryRange {
        private final int rangeStart;
        private final int rangeEnd;
        private final ArrayList priceRangeFees = new ArrayList();

        public DeliveryRange(JSONObject jsonObject) throws JSONException {
            this.rangeStart = jsonObject.getInt("rangeStart");
            this.rangeEnd = jsonObject.getInt("rangeEnd");

            JSONArray jsonArray = jsonObject.getJSONArray("feeArray");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                this.priceRangeFees.add(new PriceRangeFee(obj));
            }
        }

        public boolean inRange(int value) {
            return value >= rangeStart && value <= rangeEnd;
        }

        /**
         * Returns -1 when the mile count is outside this range or when no subtotal band contains
         * the subtotal; otherwise it returns the first matching band's fee. Example: bands [0,20]
         * at 3.00 and [20,50] at 2.00 with a subtotal of 20.00 give 3.00.
         */
        public double getFee(int value, double subtotal) {
            if (!inRange(value)) {
                return -1;
            }
            for (int i = 0; i < priceRangeFees.size(); i++) {
                PriceRangeFee rangeFee = (PriceRangeFee) priceRangeFees.get(i);
                if (rangeFee.inRange(subtotal)) {
                    return rangeFee.getFee();
                }
            }
            return -1;
        }

        @Override
        public String toString() {
            return "DeliveryRange{" +
                    "rangeStart=" + rangeStart +
                    ", rangeEnd=" + rangeEnd +
                    ", priceRangeFeeArray=" + priceRangeFees +
                    '}';
        }
    }

    private final ArrayList feeMatrix = new ArrayList();
    private ArrayList coordinates = new ArrayList();
    private final String notifyEmail;
    private final double minAmount;
    private final String feeType;
    private final boolean taxDeliveryFee;

    /**
     * minAmount and feeMatrix are required, and a missing one throws JSONException. taxDeliveryFee
     * defaults to true, notifyEmail to null, and feeType to an empty string, which makes
     * getDeliveryFee return 0.
     */
    public DeliveryInfo(JSONObject jsonObject) throws JSONException {
        taxDeliveryFee = jsonObject.optBoolean("taxDeliveryFee", true);
        minAmount = jsonObject.getDouble("minAmount");
        feeType = jsonObject.optString("feeType", "");
        notifyEmail = jsonObject.optString("notifyEmail", null);

        JSONArray jsonArray = jsonObject.getJSONArray("feeMatrix");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            this.feeMatrix.add(new DeliveryRange(obj));
        }

        if(jsonObject.has("coordinates")){
            JSONArray array = jsonObject.getJSONArray("coordinates");

            for(int i = 0; i < array.length(); i++){
                JSONObject obj = array.getJSONObject(i);
                // Coordinates are read as strings and then parsed, so a non-numeric value throws
                // NumberFormatException rather than JSONException.
                double lat = Double.parseDouble(obj.getString("lat"));
                double lng = Double.parseDouble(obj.getString("lng"));

                coordinates.add(new LatLng(lat, lng));
            }
        }
    }

    /**
     * The first range containing the mile count wins, so overlapping ranges resolve in JSON order.
     * Returns -1.0 when nothing matches, including when the matrix is empty.
     */
    private double findFee(int miles, double subTotal) {
        for (int i = 0; i < feeMatrix.size(); i++) {
            DeliveryRange deliveryRange = (DeliveryRange) feeMatrix.get(i);
            if (deliveryRange.inRange(miles)) {
                return deliveryRange.getFee(miles, subTotal);
            }
        }
        return -1.0;
    }

    @Override
    public ArrayList getCoordinates() { return coordinates;}

    @Override
    public boolean isTaxDeliveryFee() {
        return taxDeliveryFee;
    }

    @Override
    public int getMaxRangeEnd() {
        // Returns -1 for an empty matrix. Otherwise it takes the last entry in JSON order, which
        // is the maximum only if the ranges arrive sorted. Its end is given in meters.
        if (feeMatrix.isEmpty()) {
            return -1;
        }
        DeliveryRange lastRange = (DeliveryRange) feeMatrix.get(feeMatrix.size() - 1);
        return (int) (lastRange.rangeEnd * Constants.METERS_PER_MILE);
    }

    @Override
    public double getDeliveryFee(int meters, double subTotal) {
        // Orders below the minimum get a fee of 0 rather than the -1 no-match marker.
        if (subTotal < getMinAmount()) {
            return 0;
        }
        // The integer cast truncates, so any distance under one full mile maps to mile 0 and has
        // to be covered by a range that starts at 0.
        double rangeFee = findFee((int) (meters / Constants.METERS_PER_MILE), subTotal);
        if (feeType.equals("fixed")) {
            return rangeFee;
        } else if (feeType.equals("percentage")) {
            // The band's fee is a percent of the subtotal, e.g. subtotal 40.00 at 5 gives 2.00.
            // With no matching band the -1 marker is returned as is, as for "fixed".
            double pctFee = subTotal * rangeFee / 100;
            return rangeFee == -1 ? rangeFee : AppUtils.round(pctFee, 2);
        }
        // Any feeType other than "fixed" or "percentage" yields no fee.
        return 0;
    }

    @Override
    public double getMinAmount() {
        return minAmount;
    }

    @Override
    public String getFeeType() {
        return feeType;
    }

    @Override
    public String toString() {
        return "DeliveryInfo{" +
                "minAmount=" + minAmount +
                ", feeType=" + feeType +
                ", notifyEmail='" + notifyEmail + '\'' +
                ", feeMatrix=" + feeMatrix +
                '}';
    }
}
