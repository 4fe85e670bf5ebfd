/*
 * Represents one menu item built from JSON, linked into its group and carrying its option
 * categories and media. Construction parses the JSON, and when the item names a group that the
 * lookup finds, it adds itself to that group's items. getUnavailableMessage combines the current
 * location's hours with the group's hours to explain why the item cannot be ordered at a given
 * time. Parceling carries only name, price, description and id. An item rebuilt from a Parcel
 * therefore has no group, media, options or tax id, and reports live as false.
 */
package app.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.media.Media;
import app.media.MediaCollection;
import app.order.AppUtils;
import app.order.ScheduleUtils;

public class ItemDetail implements Parcelable {

    /**
     * Set only from the lookup during parsing. It stays null when the item has no
     * groupDetailPointer or the lookup finds nothing.
     */
    private GroupDetail group;

    public String id;
    public String name;
    public  String description;
    public MediaCollection media;
    public double price;
    public final OptionCategories optionCategories = new OptionCategories();
    public boolean live;
    public Integer taxId;
    public String groupId;

    public static final Parcelable.Creator<ItemDetail> CREATOR = new Parcelable.Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(Parcel p) {
            return new ItemDetail(p);
        }

        @Override
        public ItemDetail[] newArray(int size) {
            return new ItemDetail[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every later field.
     */
    private ItemDetail(Parcel p) {
        name = p.readString();
        price = p.readDouble();
        description = p.readString();
        id = p.readString();
    }

    private void parseJson(JSONObject jsonObj, MenuManager groupLookup) throws JSONException {
        if (jsonObj.has("objectId"))
            this.id = jsonObj.getString("objectId");

        if (jsonObj.has("itemName"))
            this.name = jsonObj.getString("itemName");

        if (jsonObj.has("itemDescription"))
            this.description = jsonObj.optString("itemDescription", "");

        if (jsonObj.has("mediaArray"))
            media = new MediaCollection(jsonObj.getJSONArray("mediaArray"));

        if (jsonObj.has("groupDetailPointer")) {
            JSONObject jsonObject = jsonObj.getJSONObject("groupDetailPointer");
            groupId = jsonObject.getString("objectId");
            // The item registers itself with its group here, so the group must already be known to
            // the lookup before items are parsed.
            group = groupLookup.getGroup(groupId);
            if (group != null) {
                group.addItem(this);
            }
        }


        // live defaults to true. For items that are not live, parsing stops here, so price stays
        // 0.0, options stay empty and taxId stays null.
        live = jsonObj.optBoolean("live", true);
        if (!live) {
            return;
        }
        // itemPrice is required for live items, and its absence throws JSONException.
        this.price = jsonObj.getDouble("itemPrice");

        JSONArray optionCategoriesArray = jsonObj.optJSONArray("optionCategories");
        if (optionCategoriesArray != null) {
            this.optionCategories.parseJson(optionCategoriesArray);
        }
        if (jsonObj.has("itemTaxId")) {
            // optInt yields 0 when the value is present but not a number.
            this.taxId = jsonObj.optInt("itemTaxId");
        } else {
            this.taxId = null;
        }
    }

    /**
     * Returns null, not an empty list, when there is no media or its list is empty.
     */
    public  ArrayList getMediaList() {
        if (getMedia() != null && !media.getList().isEmpty()) {
            return media.getList();
        }
        return null;
    }

    public GroupDetail getGroup() {
        return this.group;
    }

    public  String getDescription() {
        return description;
    }

     public String getId() {
        return id;
    }

     public OptionCategories getOptionCategories() {
        return optionCategories;
    }

     @Override
    public int describeContents() {
        return 0;
    }

     public String getName() {
        return name;
    }

     public  double getPrice() {
        return price;
    }

     public  Integer getTaxId() {
        return taxId;
    }

     public Media getFirstMedia() {
        if (media != null && !media.getMediaItems().isEmpty()) {
            return (Media) media.getMediaItems().get(0);
        }
        return null;
    }

     public MediaCollection getMedia() {
        return media;
    }

     /**
      * Returns an empty string when there is no first media item or that item has no URL.
      */
     public String getImageUrl() {
        Media firstMedia = getFirstMedia();
        String url;
        if (firstMedia != null && firstMedia.getUrl() != null)
            url = firstMedia.getUrl();
        else
            url = "";

        return url;
    }


     public boolean isLive() {
        return live;
    }

    /**
     * Writes " * name (price )" at the given indent, then the option categories four columns
     * deeper.
     */
    public void appendTo(int level, StringBuilder sb) {
        AppUtils.appendSpaces(level,sb);
        sb.append(" * ");
        sb.append(getName());
        sb.append(" (");
        sb.append(String.valueOf(getPrice()));
        sb.append(" )");
        sb.append(System.lineSeparator());
        optionCategories.appendTo(level + 4, sb);
    }

    /**
     * A null scheduledTime means an ASAP order checked at the current time. Store hours are checked
     * first, then the item's group hours, which requires group to be set. Returns null when both
     * are open.
     */
    public String getUnavailableMessage(Calendar scheduledTime) {

        Calendar hourToCheck = (scheduledTime!=null)? scheduledTime :AppManager.getCurrentLocation().getNow();
        boolean isOpen = AppManager.getCurrentLocation().isOpenAt(hourToCheck, Cart.orderType);

        StringBuilder message = new StringBuilder("");
        if (!isOpen) {
            if(scheduledTime!=null){ // scheduled order
                String scheduledDate = ScheduleUtils.formatDateTime(scheduledTime);
                message.append(
                        getName() + " is not available to order at scheduled time:" +
                                scheduledDate);
                message.append("\n");
                message.append(
                        "Do you want to change scheduled time?");

            } else {
                // asap order
                message.append("ASAP order is not available right now. Do you want to schedule this order?");
            }
        }else{
            // Reached only when the location is open, so a closed location's message takes
            // priority over the group's hours.
            if (!this.group.isOpenAt(hourToCheck, Cart.orderType)) {
                // The day name comes from the time being checked, so a scheduled order reports the
                // hours for its scheduled day.
                String dayOfWeek = ScheduleUtils.dayName(hourToCheck.get(Calendar.DAY_OF_WEEK));
                String hoursRange = group.getHoursText(dayOfWeek, Cart.orderType);
                if(scheduledTime!=null){
                    String scheduledDate = ScheduleUtils.formatDateTime(scheduledTime);
                    message.append(name + " is available between " + hoursRange +".");
                    message.append("\n");
                    message.append(" It is not available at the current schedule time: "+ scheduledDate + ".");
                    message.append("\n");
                    message.append("Do you want to change schedule time?");
                } else{
                    message.append(name + " is not available to order at this time.");
                    message.append(" This item is available between "+ hoursRange + ". Do you want to schedule this order?");
                }
            }
        }
        // Null signals that the item can be ordered at the checked time.
        return (message.toString().length()>0)? message.toString() : null;
    }

    @Override
    public String toString() {
        return "ItemDetail{" +
                "itemId='" + id + '\'' +
                ", itemName='" + name + '\'' +
                ", itemDesc='" + description + '\'' +
                ", itemPrice=" + getPrice() +
                ", isLive=" + isLive() +
                ", itemOptionCategories count=" + optionCategories.getCount() +
                ", mediaCollection=" + media +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeDouble(getPrice());
        parcel.writeString(description);
        parcel.writeString(id);
    }

    public ItemDetail(JSONObject jsonObj, MenuManager groupLookup) throws JSONException {
        parseJson(jsonObj, groupLookup);
    }
}
