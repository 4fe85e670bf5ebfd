/*
 * Reads a state name and its change time from one history entry; a missing key becomes an empty
 * string.
 */
package model;

import org.json.JSONObject;

/**
 * One step of an order's history: the state it entered and when.
 */
public class OrderStateChange {
    private final String orderState;
    private final String changedAt;

    public OrderStateChange(JSONObject json) {
        orderState = json.optString("orderState");
        changedAt = json.optString("changedAt");
    }
}
