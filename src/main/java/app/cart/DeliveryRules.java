package app.cart;

import java.util.ArrayList;

public interface DeliveryRules {

    int getMaxRangeEnd();

    /**
     * Fee for a trip of this many miles and this order subtotal.
     */
    double getDeliveryFee(int miles, double subTotal);

    double getMinAmount();

    String getFeeType();

    boolean isTaxDeliveryFee();

    ArrayList getCoordinates();

}
