/*
 * Copies the two coordinates out of the JSON once; a missing or non-numeric field leaves NaN,
 * because optDouble falls back to it.
 */
package app.location;

import org.json.JSONObject;

/**
 * A location's position, a Parse GeoPoint: {"latitude": .., "longitude": ..}.
 */
public class LocationInfo {
    private final double latitude;
    private final double longitude;

    public LocationInfo(JSONObject json) {
        this.latitude = json.optDouble("latitude");
        this.longitude = json.optDouble("longitude");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
