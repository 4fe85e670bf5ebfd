/*
 * Holds one saved delivery address, read from JSON and written back under the order's delivery
 * keys. It also carries a distance in meters that callers set after parsing. The parsed fields
 * never change after construction; only the distance does. toDisplayString joins the filled parts
 * for display, and getDistance turns the meters into miles.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import config.Constants;
import app.order.AppUtils;

/**
 * A saved delivery address of the user. Its JSON uses the keys of an order's delivery details
 * (name, phone, deliveryAddLine1, deliveryAddLine2, deliveryCity, deliveryState, deliveryZip).
 */
public class Address {
    private final String name;
    private final String phone;
    private final String line1;
    private final String line2;
    private final String city;
    private final String state;
    private final String zip;
    /**
     * Starts at 0 and is not part of the JSON, so writeTo leaves it out.
     */
    private int distanceInMeters;

    /**
     * optString turns a missing key into an empty string, so no field is null after parsing.
     */
    public Address(JSONObject json) {
        name = json.optString("name");
        phone = json.optString("phone");
        line1 = json.optString("deliveryAddLine1");
        line2 = json.optString("deliveryAddLine2");
        city = json.optString("deliveryCity");
        state = json.optString("deliveryState");
        zip = json.optString("deliveryZip");
    }

    public void writeTo(JSONObject json) throws JSONException {
        json.put("name", name);
        json.put("phone", phone);
        json.put("deliveryAddLine1", line1);
        json.put("deliveryAddLine2", line2);
        json.put("deliveryCity", city);
        json.put("deliveryState", state);
        json.put("deliveryZip", zip);
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    /** One line: the name (when asked for), then the address lines that are set. */
    public String toDisplayString(boolean withName) {
        StringBuilder text = new StringBuilder();
        // Each part is trimmed and skipped when blank, so with neither state nor zip the lone
        // space between them disappears. For example, line1 "1 Main St", an empty line2, city
        // "Springfield", state "IL" and zip "62701" give "1 Main St, Springfield, IL 62701".
        for (String part : new String[]{withName ? name : "", line1, line2, city, state + " " + zip}) {
            if (part != null && !part.trim().isEmpty()) {
                text.append(text.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        return text.toString();
    }

    public int getDistanceInMeters() {
        return distanceInMeters;
    }

    public void setDistanceInMeters(int distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    /** The distance in miles, to two places. */
    public double getDistance() {
        // For example, 4000 m is about 2.485 miles before rounding to two places.
        return AppUtils.round(distanceInMeters / Constants.METERS_PER_MILE, 2);
    }
}
