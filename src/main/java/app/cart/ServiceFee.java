package app.cart;

import app.order.AppUtils;

import org.json.JSONObject;

class ServiceFee {
    private double fee;
    private String feeType;
    private String description;
    private double minAmount;

    ServiceFee(JSONObject feeJson) {
        parse(feeJson);
    }

    /**
     * Each missing key falls back to a default. A missing fee becomes 0, a missing type becomes ""
     * and is charged as a flat amount, and a missing minimum becomes 0.
     */
    private void parse(JSONObject feeJson) {
        fee = feeJson.optDouble("fee", 0);
        feeType = feeJson.optString("feeType", "");
        description = feeJson.optString("desc", "");
        minAmount = feeJson.optDouble("minAmount", 0);
    }

    String getDescription() {
        return description;
    }

    public Double getMinAmount() { return minAmount; }

    // a "percentage" fee is taken of the subtotal, any other type is a flat amount
    double computeFee(double subTotal) {
        if (feeType.equals("percentage")) {
            // Example: fee 10 on a subtotal of 25.00 gives 2.5 before rounding.
            return AppUtils.round((fee * subTotal) / 100, 2);
        }

        return AppUtils.round(fee, 2);
    }
}
