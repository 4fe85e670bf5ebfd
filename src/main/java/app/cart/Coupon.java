/*
 * Represents a discount coupon with a percent or a fixed amount off. It is built either from a
 * bare code, and later filled by applyResponse, or from a JSON object. NaN marks a percent or
 * amount that was not given, which Cart checks before using either. validate sends the code and an
 * amount through OrderApi and forwards the result to a ResultCallback without changing this
 * object; applyResponse is what copies a server reply's fields in.
 */
package app.cart;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.order.OrderApi;
import app.order.ResultCallback;

public class Coupon {
    /**
     * NaN rather than 0, so "not given" stays distinct from a real zero.
     */
    private double percentOff = Double.NaN;
    private String couponCode;
    private double amountOff = Double.NaN;
    private double discountAmount = Double.NaN;
    private boolean valid;
    private JSONObject source;
    private String errorMessage;

    public Coupon (String code) {
        this.couponCode = code;
    }

    public double getAmountOff() {
        return amountOff;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public double getPercentOff() {
        return percentOff;
    }

    public boolean isValid() {
        return valid;
    }

    public void setAmountOff(double amountOff) {
        this.amountOff = amountOff;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    /**
     * Marks the coupon invalid and records why in a single call.
     */
    public void setError(String message){
        setValid(false);
        setErrorMessage(message);
    }

    public void setPercentOff(double percentOff) {
        this.percentOff = percentOff;
    }

    /**
     * Keys that are absent keep their NaN or null defaults. A value of the wrong type throws,
     * which stops parsing at that field and leaves the later fields at their defaults; the error
     * is only logged.
     */
    public Coupon(JSONObject source) {
        try {
            this.source = source;
            if (source.has("couponCode")) {
                this.couponCode = source.getString("couponCode");
            }
            if (source.has("amountOff")) {
                this.amountOff = source.getDouble("amountOff");
            }

            if (source.has("percentOff")) {
                this.percentOff = source.getDouble("percentOff");
            }

            if (source.has("discountAmount")) {
                this.discountAmount = source.getDouble("discountAmount");
            }
        } catch (JSONException jse) {
            jse.printStackTrace();
        }
    }

    /**
     * Acts only when isCouponValid is true, and then replaces both percentOff and amountOff, with
     * a missing one becoming NaN. A false flag changes nothing, including valid. A missing flag
     * throws, which is only logged.
     */
    public void applyResponse(JSONObject responseJson){
        try {
            if (responseJson != null && responseJson.getBoolean("isCouponValid")) {
                this.setValid(true);

                setPercentOff(responseJson.optDouble("percentOff", Double.NaN));
                setAmountOff(responseJson.optDouble("amountOff", Double.NaN));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * resultCallback runs on OkHttp's background thread, since nothing is posted to the main
     * looper. Server errors pass the server's code as text. Parse and network failures pass "0".
     */
    public void validate(double amount, final ResultCallback resultCallback){

        OrderApi.validateCoupon(couponCode, amount, new Callback() {
            @Override
            public void onResponse(Call httpRequest, final Response httpResponse) throws IOException {
                try {
                    JSONObject responseJson = new JSONObject(httpResponse.body().string());

                    if (responseJson.has("data")) {

                        JSONObject data = responseJson.getJSONObject("data");

                        resultCallback.onSuccess(data);

                    } else {
                        JSONObject error = responseJson.getJSONObject("error");
                        resultCallback.onError(error.getString("message"), error.getString("code"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultCallback.onError("Some error occurred. Please try again later.", "0");
                }
            }

            @Override
            public void onFailure(Call httpRequest, IOException e) {
                resultCallback.onError(e.getMessage(), "0");
            }
        });
    }

    @Override
    public String toString() {
        return "Coupon{" +
                ", percentOff=" + percentOff +
                ", couponCode='" + couponCode + '\'' +
                ", amountOff=" + amountOff +
                ", discountAmount=" + discountAmount +
                ", isCouponValid=" + valid +
                ", errorMessage='" + errorMessage + '}';
    }
}
