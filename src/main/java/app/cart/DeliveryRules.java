package app.cart;

import java.util.ArrayList;

public interface DeliveryRules {

    int getMaxRangeEnd();

    /**
     * Fee for a trip of this many meters and this order subtotal.
     */
    double getDeliveryFee(int meters, double subTotal);

    double getMinAmount();

    String getFeeType();

    boolean isTaxDeliveryFee();

    ArrayList getCoordinates();

}
