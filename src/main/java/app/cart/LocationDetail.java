/*
 * Models one business location parsed from server JSON: address, hours for each order type, fees,
 * delivery and tax rules, and a cached menu. The constructor hands the JSON to parseFrom, which
 * can be called again to update the same object in place. The hours maps feed getHoursFor, and
 * getSlots combines its ranges with OrderingSettings' slot length and lead times to build order
 * times. getAvailableDates keeps today and the following schedule days that have any slots.
 * loadMenu fetches and caches the menu once unless an override is enabled, and computeDistance
 * asks a distance-matrix endpoint and answers on the main thread.
 */
package app.cart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.Callback;
import app.callback.StringCallback;
import app.cart.Order.OrderType;
import config.Constants;
import okhttp3.Call;
import okhttp3.Response;
import app.location.LocationInfo;
import app.media.MediaCollection;
import app.order.ApiService;
import app.order.AppUtils;
import app.order.OrderApi;
import app.order.ScheduleUtils;
import app.order.TimeRange;

/**
 * equals and hashCode use only appId and objectId, so two parses of the same location compare
 * equal even if other fields differ.
 */
public class LocationDetail {

    public String appId;
    public String bizId;
    public String objectId;
    public String name;
    public String desc;
    public String phoneNumber;
    public String zipCode;
    public String addLine1;
    public String addLine2;
    public String city;
    public String state;
    public String url;
    public String logoUrl;
    public long orderAcceptTime;
    public LocationInfo location;
    /**
     * Filled with optDouble, so a value that is not a number becomes NaN.
     */
    public double taxes;
    public String timeZone;
    /**
     * Each map holds the JSON's day keys with their string values unchanged, and
     * ScheduleUtils.getHoursForDay turns one day's value into TimeRange objects.
     */
    public HashMap openHours = new HashMap();
    public HashMap pickUpHours = new HashMap();
    public HashMap deliveryHours = new HashMap();
    public MediaCollection mediaArray = new MediaCollection();
    public String deviceToken;
    /**
     * Private and set only through setMenu. getMenu may return the override menu instead.
     */
    private MenuManager menu;
    /**
     * Holds the ids as strings, and loadMenu uses them to order the menu's root groups.
     */
    public ArrayList groupIds = new ArrayList();
    public String estimatedPickUpTime;
    public String estimatedDeliveryTime;
    public double distance;
    public DeliveryRules deliveryInfo;
    public ServiceFee serviceFee;
    public boolean curbsidePickupEnabled;
    public String curbsideInstructions;
    public TaxConfig taxConfig;


    /**
     * A new handler on the main looper is created on each computeDistance call.
     */
    private Handler mainHandler;
    private PickUpTipConfig locationConfig;

    public boolean isTaxConfigEnabled() {
        // True only when a TaxConfig exists and reports rates.
        return this.taxConfig != null && this.taxConfig.hasRates();
    }

    public boolean isOpenAt(Calendar calendar, OrderType orderType) {
        // Uses the hours for this order type, including the fallback to openHours for PickUp and
        // Delivery.
        HashMap hours = this.getHoursFor(orderType);
        return ScheduleUtils.isOpenAt(calendar, hours);
    }

    public boolean hasDeliveryInfo() {
        return this.deliveryInfo != null;
    }

    /**
     * With no locationConfig the tip is shown.
     */
    public boolean isPickUpTipHidden() {
        return locationConfig == null ? false : locationConfig.shouldHidePickUpTip();
    }

    /**
     * A JSONException is printed and not thrown again, and fields parsed before it stay set.
     */
    public LocationDetail(JSONObject object) {
        try {
            this.parseFrom(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean isOpenNow() {
        Calendar calendar = this.getNow();
        // Checks the general openHours only, never the pickup or delivery maps.
        return ScheduleUtils.isOpenAt(calendar, this.getOpenHours());
    }

    /**
     * No fee gives false, and a NaN amount gives true.
     */
    public boolean isServiceFeeAtMost(double dollars) {

        if (this.serviceFee == null) {
            return false;
        }

        // getMinAmount returns a boxed Double. For example, a minimum of 5.0 with dollars 7.5
        // gives true, and with 4.99 gives false.
        if (Double.isNaN(this.serviceFee.getMinAmount()) )
            return true;

        return  ( this.serviceFee.getMinAmount().doubleValue() <= dollars);

    }

    /**
     * Stored as "lat,lng,city,state". location must be set.
     */
    public void saveLocationKey() {
        // For example, latitude 40.5, longitude -74.25, city "C" and state "S" give
        // "40.5,-74.25,C,S". A null city or state is appended as the text "null".
        Constants.locationKey = new StringBuilder().append(getLocation().getLatitude()).append(",").append(getLocation().getLongitude()).append(",").append(getCity()).append(",").append(getState()).toString();
    }

    /**
     * Most keys that are missing keep their previous value, but groupIds is cleared and
     * deliveryInfo, serviceFee, curbside, taxConfig and locationConfig are reset. The hours maps
     * are not cleared, so days missing from new data keep their earlier entries.
     */
    public void parseFrom(JSONObject object) throws JSONException {
        // Each has-guard means only keys present in the JSON change the field. A getString on a
        // value it cannot read throws and stops the parse there.
        if (object.has("objectId")) {
            this.objectId = object.getString("objectId");
        }

        if (object.has("bizId")) {
            this.bizId = object.getString("bizId");
        }

        // Cleared before reading so that ids from an earlier parse never mix with new ones.
        this.groupIds.clear();
        if (object.has("groupIds")) {
            JSONArray ids = object.getJSONArray("groupIds");

            for (int i = 0; i < ids.length(); ++i) {
                this.groupIds.add(ids.getString(i));
            }
        }

        if (object.has("timeZone")) {
            this.timeZone = object.getString("timeZone");
        }

        // An "appInfo" value that is not an object clears both appId and deviceToken.
        if (object.has("appInfo")) {
            JSONObject appInfo = object.optJSONObject("appInfo");
            if (appInfo != null) {
                // optString gives "" rather than null when appInfo lacks the key.
                this.appId = appInfo.optString("appId");
                this.deviceToken = appInfo.optString("deviceToken");
            } else {
                this.appId = null;
                this.deviceToken = null;
            }
        }

        if (object.has("name")) {
            this.name = object.getString("name");
        }

        if (object.has("url")) {
            this.url = object.optString("url");
        }

        if (object.has("desc")) {
            this.desc = object.optString("desc");
        }

        if (object.has("phoneNumber")) {
            this.phoneNumber = object.getString("phoneNumber");
        }

        if (object.has("zipCode")) {
            this.zipCode = object.getString("zipCode");
        }

        if (object.has("addLine1")) {
            this.addLine1 = object.getString("addLine1");
        }

        if (object.has("addLine2")) {
                this.addLine2 = object.optString("addLine2");
        }

        if (object.has("city")) {
            this.city = object.getString("city");
        }

        if (object.has("state")) {
            this.state = object.getString("state");
        }

        if (object.has("orderAcceptTime")) {
            this.orderAcceptTime = object.getLong("orderAcceptTime");
        }

        // Declared outside the loops because each for-update expression reads the values its body
        // just assigned.
        JSONObject hoursObj;
        String day;
        String startEndTime;

        if (object.has("openHours")) {
            hoursObj = object.getJSONObject("openHours");

            // The put sits in the for update, so it runs after each body has read that day's
            // string.
            for (Iterator keysIterator = hoursObj.keys(); keysIterator.hasNext(); openHours.put(day, startEndTime)) {
                day = (String) keysIterator.next();
                startEndTime = hoursObj.getString(day);
            }
        }

        // The same pattern as openHours. Entries are only added or overwritten, never removed.
        if (object.has("pickUpHours")) {
            hoursObj = object.getJSONObject("pickUpHours");

            for (Iterator keysIterator = hoursObj.keys(); keysIterator.hasNext(); pickUpHours.put(day, startEndTime)) {
                day = (String) keysIterator.next();
                startEndTime = hoursObj.getString(day);
            }
        }

        if (object.has("deliveryHours")) {
            hoursObj = object.getJSONObject("deliveryHours");

            for (Iterator keysIterator = hoursObj.keys(); keysIterator.hasNext(); deliveryHours.put(day, startEndTime)) {
                day = (String) keysIterator.next();
                startEndTime = hoursObj.getString(day);
            }
        }

        if (object.has("mediaArray")) {
            JSONArray mediaObj = object.getJSONArray("mediaArray");
            // Replaced as a whole, and kept unchanged when the key is absent.
            this.mediaArray = new MediaCollection(mediaObj);
        }

        if (object.has("location")) {
            JSONObject locObj = object.getJSONObject("location");
            // Replaced only when present. saveLocationKey and computeDistance both read it and
            // need it set.
            this.location = new LocationInfo(locObj);
        }

        if (object.has("taxes")) {
            this.taxes = object.optDouble("taxes");
        }

        if (object.has("estimatedPickUpTime")) {
            this.estimatedPickUpTime = object.optString("estimatedPickUpTime");
        }

        if (object.has("estimatedDeliveryTime")) {
            this.estimatedDeliveryTime = object.optString("estimatedDeliveryTime");
        }

        // "deliveryInfo" is used first, and "deliveryConfig" only when it is absent.
        if (object.has("deliveryInfo")) {
            JSONObject deliveryInfo = object.optJSONObject("deliveryInfo");
            // Both DeliveryInfo and DeliveryConfig fill the DeliveryRules field, so
            // getDeliveryRadius works with either. A value that is not an object reaches the
            // constructor as null.
            this.deliveryInfo = new DeliveryInfo(deliveryInfo);
        } else if (object.has("deliveryConfig")) {
            JSONObject deliveryInfo = object.optJSONObject("deliveryConfig");
            this.deliveryInfo = new DeliveryConfig(deliveryInfo);
        } else {
            this.deliveryInfo = null;
        }

        if (object.has("logo")) {
            // A logo that is not an object leaves logoUrl unchanged. A logo object without "url"
            // throws and stops the parse.
            JSONObject logoObject = object.optJSONObject("logo");
            if (logoObject != null) {
                this.logoUrl = logoObject.getString("url");
            }
        }

        JSONObject configObj;
        if (object.has("serviceFee")) {
            // getJSONObject throws when the value is not an object, and the parse stops before
            // curbside, tax and locationConfig are read.
            configObj = object.getJSONObject("serviceFee");
            this.serviceFee = new ServiceFee(configObj);
        } else {
            this.serviceFee = null;
        }

        // Without the key the instructions are null. With the key but no "instructions" they are
        // "".
        if (object.has("curbsidePickup")) {
            configObj = object.getJSONObject("curbsidePickup");
            this.curbsidePickupEnabled = configObj.optBoolean("enabled", false);
            this.curbsideInstructions = configObj.optString("instructions", "");
        } else {
            this.curbsidePickupEnabled = false;
            this.curbsideInstructions = null;
        }

        if (object.has("taxConfig")) {
            // A value that is not an object reaches TaxConfig as null.
            configObj = object.optJSONObject("taxConfig");
            this.taxConfig = new TaxConfig(configObj);
        } else {
            this.taxConfig = null;
        }

        // optJSONObject gives null when the key is missing or is not an object.
        configObj = object.optJSONObject("locationConfig");
        if (configObj == null) {
            this.locationConfig = null;
        } else {
            this.locationConfig = new PickUpTipConfig(configObj);
        }

    }

    public void setMenu(MenuManager menu) {
        this.menu = menu;
    }


    private static class PickUpTipConfig {
        boolean hidePickUpTip;

        public PickUpTipConfig(JSONObject object) {
            // A missing key gives false, which keeps the tip shown.
            this.hidePickUpTip = object.optBoolean("hidePickUpTip", false);
        }

        private boolean shouldHidePickUpTip() {
            return this.hidePickUpTip;
        }
    }

    /**
     * With the override enabled the call is handed on completely. A cached menu answers at once.
     * After a failed fetch nothing is cached, so the next call tries again.
     */
    public void loadMenu(Callback callback) {
        if (OrderingSettings.isOverrideEnabled()) {
            OrderingSettings.loadOverrideMenu(callback);
        } else if (this.getMenu() != null) {
            // Cached menus answer with a null list and no error, and callers read the menu through
            // getMenu.
            callback.onResult(null, null);
        } else {
            // The empty MenuManager is handed to fetchGroupLookup to be filled, and is cached only
            // after that succeeds.
            final MenuManager result = new MenuManager();
            // The menu is stored only when the fetch returns, so calls made before then each start
            // their own fetch, and the last one to finish is kept.
            ApiService.fetchGroupLookup(this.getBizId(), this.getObjectId(), result, new Callback() {
                public void onResult(ArrayList array, String err) {
                    if (err != null) {
                        callback.onResult(null, err);
                    } else {
                        // The fetched lookup gets this location's groupIds before it is cached.
                        result.sortRootGroups(LocationDetail.this.groupIds);
                        LocationDetail.this.setMenu(result);
                        callback.onResult(null, null);
                    }
                }
            });
        }
    }


    /**
     * Today is listed from the current time. Each later day, up to getScheduleDays, is reset to
     * midnight before slots are built, so its slots start at the opening time. Days with no slots
     * are left out.
     */
    public ArrayList getAvailableDates(OrderType orderType) {
        Calendar now = this.getNow();
        ArrayList dates = new ArrayList();
        // Today's slots are built from the current time, so times already passed today are never
        // offered.
        ArrayList today = this.getSlots(orderType, now);
        if (!today.isEmpty()) {
            dates.add(now);
        }

        // For example, 3 schedule days check today and up to three following days. A value of 0
        // checks today only.
        for (int i = 1; i <= OrderingSettings.getScheduleDays(); ++i) {
            Calendar date = (Calendar) now.clone();
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            // Calendar.add carries across month ends, so January 31 plus one day gives February 1.
            date.add(Calendar.DAY_OF_MONTH, i);
            ArrayList slots = this.getSlots(orderType, date);
            if (!slots.isEmpty()) {
                dates.add(date);
            }
        }

        return dates;
    }

    public String getBizId() {
        return this.bizId;
    }

    /**
     * The current moment as a Calendar in the location's timeZone.
     */
    public Calendar getNow() {
        return ScheduleUtils.toCalendar(Calendar.getInstance().getTime(), this.getTimeZone(), Boolean.valueOf(true));
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            LocationDetail that = (LocationDetail) o;
            // Two null appIds count as equal. objectId is compared directly and must be non-null
            // on this instance.
            return (this.appId != null ? this.appId.equals(that.appId) : that.appId == null) && this.objectId.equals(that.objectId);
        } else {
            return false;
        }
    }

    /**
     * Both outcomes are posted to the main looper, so the callback runs on the UI thread. The
     * "value" of the first row's first element is passed on as a string.
     */
    public void computeDistance(LatLng from, final StringCallback callback) {
        String origLat = String.valueOf(from.latitude);
        String origLng = String.valueOf(from.longitude);
        String destLat = String.valueOf(this.getLocation().getLatitude());
        String destLng = String.valueOf(this.getLocation().getLongitude());
        // The coordinates go into the query as Java's decimal strings of the double values, with
        // imperial units requested.
        String ENDPOINT = AppUtils.getMapsBaseUrl() + "/maps/api/distancematrix/json?units=imperial&origins=" + origLat + "," + origLng + "&destinations=" + destLat + "," + destLng;
        ENDPOINT = ENDPOINT + "&key=" + Constants.googleApiKey;
        this.mainHandler = new Handler(Looper.getMainLooper());
        OrderApi.fetchUrl(ENDPOINT, new okhttp3.Callback() {
            public void onResponse(Call call, final Response response) {
                LocationDetail.this.mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            if (response.isSuccessful()) {
                                // The body is read inside the posted runnable, so it is read on
                                // the main thread.
                                JSONObject json = new JSONObject(response.body().string());
                                String status;
                                // Only the first row's first element is read. Its "value" is
                                // passed to onResult as returned, without conversion.
                                if (json.has("rows")) {
                                    JSONArray distanceObj = json.getJSONArray("rows").getJSONObject(0).getJSONArray("elements");
                                    JSONObject distance = distanceObj.getJSONObject(0).getJSONObject("distance");
                                    Log.i("Distance======", distance.toString());
                                    status = distance.getString("value");
                                    callback.onResult(status);
                                } else {
                                    // A missing "error" or "errorMsg" throws JSONException, which
                                    // the catch below reports.
                                    status = json.getJSONObject("error").getString("errorMsg");
                                    callback.onError(status);
                                }
                            } else {
                                // An HTTP failure such as status 404 with message "Not Found"
                                // gives "404 Not Found".
                                callback.onError(response.code() + " " + response.message());
                            }
                        } catch (Exception ex) {
                            // A parse error or a missing field is reported through onError with
                            // the exception message.
                            callback.onError(ex.getMessage());
                        }

                    }
                });
            }

            public void onFailure(Call call, final IOException exception) {
                LocationDetail.this.mainHandler.post(new Runnable() {
                    public void run() {
                        System.out.println("computeDistance failure =" + exception.getMessage());
                        callback.onError(exception.getMessage());
                    }
                });
            }
        });
    }

    public LocationInfo getLocation() {
        return this.location;
    }

    public ArrayList getGroupIds() {
        return this.groupIds;
    }

    /**
     * objectId must be set, because it is dereferenced here and in equals.
     */
    public int hashCode() {
        int result = this.appId != null ? this.appId.hashCode() : 0;
        // Uses the same two fields as equals, so equal objects hash alike.
        result = 31 * result + this.objectId.hashCode();
        return result;
    }

    /**
     * taxConfig must be non-null. Check isTaxConfigEnabled first.
     */
    public Double getTaxRate(int index) {
        // The index is passed unchanged to TaxConfig.getRate.
        return this.taxConfig.getRate(index);
    }

    public String getAddLine1() {
        return this.addLine1;
    }

    public String getAddLine2() {
        return this.addLine2;
    }

    public String getCity() {
        return this.city;
    }

    public String getDescription() {
        return this.desc;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public String getName() {
        return this.name;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getState() {
        return this.state;
    }

    public String getUrl() {
        return this.url;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    /**
     * deliveryInfo must be non-null. Check hasDeliveryInfo first.
     */
    public int getDeliveryRadius() {
        // The radius is the value of the rules' getMaxRangeEnd.
        return this.deliveryInfo.getMaxRangeEnd();
    }

    /**
     * When the override is enabled it replaces the menu cached here.
     */
    public MenuManager getMenu() {
        // The override menu wins, but the menu cached here is kept and returns once the override
        // is off.
        return OrderingSettings.isOverrideEnabled() ? OrderingSettings.getOverrideMenu() : this.menu;
    }

    /**
     * PickUp and Delivery fall back to openHours when their own map is empty. DineIn and any other
     * type use pickUpHours with no fallback.
     */
    public HashMap getHoursFor(OrderType orderType) {
        switch (orderType) {
            case PickUp:
                // For example, with pickUpHours empty and openHours listing a Monday, pickup times
                // on Monday come from openHours.
                return this.pickUpHours.isEmpty() ? this.openHours : this.pickUpHours;
            case Delivery:
                return this.deliveryHours.isEmpty() ? this.openHours : this.deliveryHours;
            case DineIn:
                return this.pickUpHours;
            default:
                return this.pickUpHours;
        }
    }

    public HashMap getOpenHours() {
        return this.openHours;
    }

    /**
     * A slot is kept when it is at or after the range start, after now plus the lead time,
     * and before the range end. For example, now 10:47 with 15-minute slots and 20 minutes lead
     * gives a first slot of 11:15.
     */
    public ArrayList getSlots(OrderType orderType, Calendar date) {
        ArrayList slots = new ArrayList();
        HashMap hours = this.getHoursFor(orderType);
        // The weekday is taken from the date's own fields, which are in the location's time zone
        // when the date comes from getNow.
        String day = ScheduleUtils.dayName(date.get(Calendar.DAY_OF_WEEK));
        ArrayList timeRanges = ScheduleUtils.getHoursForDay(day, hours);
        // A day with no entry gives no ranges and so no slots.
        if (timeRanges != null) {
            Iterator it = timeRanges.iterator();

            while (it.hasNext()) {
                TimeRange timeRange = (TimeRange) it.next();
                // Each range gets fresh copies of date, so the ranges do not affect one another.
                Calendar start = (Calendar) date.clone();
                start.set(Calendar.HOUR_OF_DAY, timeRange.start.hour);
                start.set(Calendar.MINUTE, timeRange.start.minute);
                Calendar end = (Calendar) date.clone();
                end.set(Calendar.HOUR_OF_DAY, timeRange.end.hour);
                end.set(Calendar.MINUTE, timeRange.end.minute);
                // The walk starts from the date's own time, which is now for today and midnight
                // for later days. Times before the range start are skipped by the check below.
                Calendar time = (Calendar) date.clone();
                int startMinutes = time.get(Calendar.MINUTE);

                // Round down to the start of the current slot
                int slotMinutes = OrderingSettings.getSlotMinutes();
                // The slot length must be positive, because a value of 0 throws
                // ArithmeticException here. For example, 10:47 with 15-minute slots gives offset
                // 2, so the slot starts at 10:45.
                int offset = startMinutes % slotMinutes;
                time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) - offset);
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);

                int leadMinutes;
                if (orderType == OrderType.PickUp) {
                    leadMinutes = OrderingSettings.getPickUpLeadMinutes();
                } else if (orderType == OrderType.Delivery) {
                    leadMinutes = OrderingSettings.getDeliveryLeadMinutes();
                } else {
                    // Order types other than PickUp and Delivery use a fixed 15-minute lead time.
                    leadMinutes = 15;
                }

                // The lead time is added as minutes and always measured from the current moment,
                // so future dates are rarely limited by it.
                Calendar minCal = this.getNow();
                minCal.add(Calendar.MINUTE, leadMinutes);

                // The end is excluded. For example, a 9:00 to 9:45 range with 15-minute slots on a
                // later day gives 9:00, 9:15 and 9:30.
                while (time.before(end)) {
                    Calendar slot = (Calendar) time.clone();
                    // The lead check requires time strictly after now plus the lead time, so a
                    // slot that lands exactly on that moment is left out.
                    if ((time.after(start) || time.equals(start)) && time.after(minCal)) {
                        slots.add(slot);
                    }

                    int min = time.get(Calendar.MINUTE);
                    // Minutes past 59 roll over into the next hour through Calendar's lenient
                    // field handling.
                    time.set(Calendar.MINUTE, min + OrderingSettings.getSlotMinutes());
                }
            }
        }

        return slots;
    }

    public double getTaxes() {
        return this.taxes;
    }

    public String getTimeZone() {
        return this.timeZone;
    }

    public String toString() {
        // Only the id, name, description, phone and address fields appear in the text.
        return "LocationDetail{locId=\'" + this.objectId + '\'' + ", locName=\'" + this.name + '\'' + ", locDesc=\'" + this.desc + '\'' + ", locPhoneNumber=\'" + this.phoneNumber + '\'' + ", locZipCode=\'" + this.zipCode + '\'' + ", locAddLine1=\'" + this.addLine1 + '\'' + ", locAddLine2=\'" + this.addLine2 + '\'' + ", locCity=\'" + this.city + '\'' + ", locState=\'" + this.state + '\'' + ", locURL=\'" + this.url + '\'' + '}';
    }
}
