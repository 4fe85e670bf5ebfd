/*
 * Keeps the business's locations and the chosen one in static fields. loadLocations asks
 * ApiService for the locations of the business id read from string resources, and replaces the
 * list only on success. findLocation searches that list. setCurrentLocation needs a location with
 * coordinates set, because it writes the location key before loading the menu.
 */
package app.cart;

import com.wl.usrapp.App;
import com.wl.usrapp.R;

import java.util.ArrayList;

import app.callback.Callback;
import app.order.ApiService;

/**
 * The business's locations and the one the user has chosen, whose menu is loaded when it is
 * chosen.
 */
public class AppManager {
    /**
     * Final and changed in place, so a list returned by getLocations shows every later refresh.
     */
    private static final ArrayList<LocationDetail> locations = new ArrayList<>();
    private static LocationDetail currentLocation;

    public static String getBizId() {
        return App.getInstance().getString(R.string.biz_id);
    }

    /** Replaces the known locations with the business's current ones. */
    public static void loadLocations(final Callback callback) {
        ApiService.fetchLocations(getBizId(), new Callback() {
            @Override
            public void onResult(ArrayList result, String error) {
                // On error the previous locations stay. Either way the result and error are passed
                // on unchanged.
                if (error == null) {
                    locations.clear();
                    locations.addAll(result);
                }
                callback.onResult(result, error);
            }
        });
    }

    public static ArrayList<LocationDetail> getLocations() {
        return locations;
    }

    /** The known location with this id, or null. */
    public static LocationDetail findLocation(String locationId) {
        for (LocationDetail location : locations) {
            // Every stored location needs a non-null objectId. A null locationId never matches, so
            // the method returns null.
            if (location.getObjectId().equals(locationId)) {
                return location;
            }
        }
        return null;
    }

    public static LocationDetail getCurrentLocation() {
        return currentLocation;
    }

    /** Makes location the current one, remembers it and loads its menu. */
    public static void setCurrentLocation(LocationDetail location, Callback callback) {
        // The location stays current even if its menu then fails to load.
        currentLocation = location;
        location.saveLocationKey();
        location.loadMenu(callback);
    }
}
