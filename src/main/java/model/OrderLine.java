/*
 * Reads one line of a placed order from its JSON. The item id and quantity must be present, while
 * the instructions and chosen options may be missing.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a placed order, with the keys the cart sends for it (Cart.toOrderJson):
 * itemObjectId, itemQty, itemOrderInst and itemOptionCategories.
 */
public class OrderLine {
    private final String itemId;
    private final int quantity;
    private final String instructions;
    /** [{"optionCategoryName": .., "selectedKeys": [..]}], or null. */
    public JSONArray selectedOptions;

    public OrderLine(JSONObject json) throws JSONException {
        // getString and getInt throw JSONException when the id or the quantity is missing, so the
        // whole line then fails to parse.
        itemId = json.getString("itemObjectId");
        quantity = json.getInt("itemQty");
        // A missing instruction stays null rather than becoming an empty string.
        instructions = json.optString("itemOrderInst", null);
        selectedOptions = json.optJSONArray("itemOptionCategories");
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getInstructions() {
        return instructions;
    }
}
