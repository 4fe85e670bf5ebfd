/*
 * Holds one menu group parsed from JSON: its identity, display fields, opening hours keyed by day,
 * and the ids of its items and child groups. parseJson fills only the id lists. The linked items
 * and child groups are attached afterwards through addItem, addChildGroup or the setters, and only
 * addChildGroup also sets the child's parent link. Hours queries use the group's own general hours
 * when it has any and otherwise defer to the parent group, so parent links must be in place before
 * isOpenAt or getHoursText give group-aware answers. appendTo renders the whole subtree as
 * indented text.
 */
package app.cart;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.Constants;
import app.order.AppUtils;
import app.order.ScheduleUtils;

public class GroupDetail {
    /**
     * Day-key to hours-text maps for pick-up and delivery. When one is empty, getHoursFor falls
     * back to openHours for that order type.
     */
    public HashMap pickUpHours = new HashMap();
    public HashMap deliveryHours = new HashMap();
    private String groupId;
    private String parentGroupId;

    /** Groups can have items. Groups can also have child groups. */
    public ArrayList items = new ArrayList();
    /** References to items */
    private ArrayList itemIds = new ArrayList();
    private ArrayList childGroupIds = new ArrayList();
    private ArrayList childGroups = new ArrayList();

    private String groupType;
    private String groupName;
    private String groupDesc;
    private HashMap openHours = new HashMap();
     private LocationDetail locationDetail;
    public boolean visible = true;
    private GroupDetail parentGroup;
    private boolean loaded = false;

    public GroupDetail(JSONObject jsonObject) throws JSONException {
        parseJson(jsonObject);
    }

    /**
     * Writes the group name with its item count, then its items two columns deeper, then each
     * child group four columns deeper, recursing through the subtree. Example: a top-level group
     * named Drinks with three items writes "Drinks ( 3 )" and then its items at level 2. A group
     * with a null name writes only its items and children.
     */
    private void appendGroup(int level, StringBuilder sb) {
        AppUtils.appendSpaces(level, sb);
        if (groupName != null) {
            sb.append(this.groupName);
            if (!items.isEmpty()) {
                sb.append(" ( ");
                sb.append(items.size());
                sb.append(" )");
            }
            sb.append(System.lineSeparator());
        }

        appendItems(level, sb);
        for (GroupDetail cg : (ArrayList<GroupDetail>) childGroups) {
            cg.appendGroup(level + 4, sb);
        }
    }

    private void appendItems(int i, StringBuilder sb) {
        for (ItemDetail itemDetail : (ArrayList<ItemDetail>) items) {
            itemDetail.appendTo(i + 2, sb);
        }
    }

    /**
     * Restores every field to its empty state so that a repeated parseJson keeps no ids, hours or
     * links from an earlier parse.
     */
    private void reset() {
        visible = true;
        groupId = null;
        parentGroupId = null;
        parentGroup = null;
        locationDetail = null;
        groupName = null;
        groupDesc = null;
        groupType = null;

        openHours.clear();
        pickUpHours.clear();
        deliveryHours.clear();
        itemIds.clear();
        items.clear();
        childGroupIds.clear();
        childGroups.clear();
    }

    /**
     * Also points the child back at this group, which isOpenAt and getHoursText use when the child
     * has no general hours of its own.
     */
    public void addChildGroup(GroupDetail group) {
        childGroups.add(group);
        group.parentGroup = this;
    }

    public void addItem(ItemDetail item) {
        items.add(item);
    }

    public ArrayList getChildGroupIds() {
        return childGroupIds;
    }

    public ArrayList getChildGroups() {
        return childGroups;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /**
     * Looks up today's entry in openHours only, ignoring pick-up and delivery hours, and appends
     * it on a new line when present.
     */
    public String getNameWithHours(){
        String groupName = getGroupName();
        String groupHours;
        String[] dayKeys = Constants.dayKeys;
        int dayOfWeek = AppUtils.getDayOfWeek();
        String today = dayKeys[dayOfWeek];
        String todayHours = (String) openHours.get(today);
        groupHours = (todayHours==null) ? "" : "\n" + (String) openHours.get(today);
        return groupName + groupHours;
    }

    public String getGroupType() {
        return groupType;
    }

    public int getItemCount() {
        return items.size();
    }

    public ArrayList getItems() {
        return items;
    }

    public ArrayList getItemIds() {
        return itemIds;
    }

    /**
     * Pick-up and delivery fall back to the general openHours when their own map is empty. Dine-in
     * and any other type use pickUpHours with no fallback, so they can get an empty map.
     */
    public HashMap getHoursFor(Order.OrderType orderType) {
        switch (orderType) {
            case PickUp:
                return pickUpHours.isEmpty() ?  openHours : pickUpHours;
            case Delivery:
                return deliveryHours.isEmpty() ? openHours : deliveryHours;
            case DineIn:
                    return pickUpHours;
            }
        return pickUpHours;
    }

    /**
     * Returns an empty string when openHours is empty, but null when it has entries and none of
     * them is for today.
     */
    public String getTodayHours(){
        int dow = AppUtils.getDayOfWeek();
        HashMap menuHours = getOpenHours();
        return (menuHours.size()>0)? (String) menuHours.get(Constants.dayKeys[dow]) : "";
    }

    public HashMap getOpenHours() {
        return openHours;
    }

    /**
     * Only the immediate parent is consulted, not the whole ancestor chain. Returns null when this
     * group has no general hours and no parent.
     */
    public String getHoursText(String dayOfWeek, Order.OrderType orderType) {
        if (!this.openHours.isEmpty()) {
            return ScheduleUtils.findHoursValue(dayOfWeek, getHoursFor(orderType));
        }
        if (parentGroup != null) {
            return ScheduleUtils.findHoursValue(dayOfWeek, parentGroup.getHoursFor(orderType));
        }
        return null;
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    /**
     * Recurses up the parent chain until it finds a group with general openHours; a root group
     * without hours counts as open. Whether a group has hours is judged by openHours alone, so a
     * group with only pick-up or delivery hours still defers to its parent.
     */
    public boolean isOpenAt(Calendar cal, Order.OrderType orderType) {

        if (openHours != null && !openHours.isEmpty()) {
            return ScheduleUtils.isOpenAt(cal, getHoursFor(orderType));
        }
        if (parentGroup != null) {
            return parentGroup.isOpenAt(cal, orderType);
        }

        return true;
    }

    public boolean isMenu() {
        return !TextUtils.isEmpty(groupType) && groupType.equalsIgnoreCase("MENU");
    }

    public void appendTo(StringBuilder sb) {
        appendGroup(0, sb);
    }

    @Override
    public String toString() {
        return "GroupDetail{" +
                "groupId='" + groupId + '\'' +
                ", parentGroupId='" + parentGroupId + '\'' +
                ", groupType='" + groupType + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupDesc='" + groupDesc + '\'' +
                ", itemIds=" + itemIds +
                ", childGroupIds=" + childGroupIds +
                ", locationDetail=" + locationDetail +
                ", openHours=" + openHours +
                '}';
    }

    /**
     * objectId and groupName are required. groupDesc and groupType become empty strings when
     * absent, and visible changes only when a hide key is present. Each hours object is copied key
     * by key into its own map.
     */
    public void parseJson(JSONObject jsonObject) throws JSONException {
        reset();
        this.groupId = jsonObject.getString("objectId");
        this.groupName = jsonObject.getString("groupName");
        this.groupDesc = jsonObject.optString("groupDesc");
        this.groupType = jsonObject.optString("groupType");
        if(jsonObject.has("hide")){
            this.visible = !jsonObject.optBoolean("hide");
        }

        JSONObject parentGroupObj = jsonObject.optJSONObject("parentGroup");
        if (parentGroupObj != null) {
            this.parentGroupId = parentGroupObj.getString("objectId");
        }

        JSONObject hoursObj = jsonObject.optJSONObject("openHours");
        if (hoursObj != null) {
            Iterator<String> hoursKeys = hoursObj.keys();
            while (hoursKeys.hasNext()) {
                String hoursKey = hoursKeys.next();
                String hoursValue = hoursObj.getString(hoursKey);
                openHours.put(hoursKey, hoursValue);
            }
        }

        /** PickupHours */
       JSONObject pickupHoursObj = jsonObject.optJSONObject("pickUpHours");
        if(pickupHoursObj!=null){
            Iterator<String> hoursKeys = pickupHoursObj.keys();
            while (hoursKeys.hasNext()) {
                String hoursKey = hoursKeys.next();
                String hoursValue = pickupHoursObj.getString(hoursKey);
                pickUpHours.put(hoursKey, hoursValue);
            }

        }

        /** Delivery Hours */
        JSONObject deliveryHoursObj = jsonObject.optJSONObject("deliveryHours");
        if(deliveryHoursObj!=null){
            Iterator<String> hoursKeys = deliveryHoursObj.keys();
            while (hoursKeys.hasNext()) {
                String hoursKey = hoursKeys.next();
                String hoursValue = deliveryHoursObj.getString(hoursKey);
                deliveryHours.put(hoursKey, hoursValue);
            }
        }

        JSONArray array = jsonObject.optJSONArray("itemIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String itemId = array.getString(i);
                this.itemIds.add(itemId);
            }
        }
        array = jsonObject.optJSONArray("childGroupIds");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String groupId = array.getString(i);
                this.childGroupIds.add(groupId);
            }
        }
    }

    /**
     * Replaces the list without setting the children's parent links, unlike addChildGroup.
     */
    public void setChildGroups(ArrayList children) {
        childGroups = children;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
