package app.cart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionCategories {

    private final ArrayList categories = new ArrayList();

    /**
     * Returns the first non-null validationError in category order, or null when every category
     * passes.
     */
    public String getFirstValue() {
        for (ItemOptionCategory category : (ArrayList<ItemOptionCategory>) categories) {

            if (category.validationError() != null) {
                return category.validationError();
            }
        }
        return null;
    }

    public int getCount() {
        return categories.size();
    }

    /**
     * Each category goes through ItemOptionCategory.copy() instead of being shared with the
     * original.
     */
    public OptionCategories copy() {
        OptionCategories categories1 = new OptionCategories();

        for (int i = 0; i < categories.size(); i++) {
            categories1.categories.add(((ItemOptionCategory) categories.get(i)).copy());
        }
        return categories1;
    }

    public ItemOptionCategory get(int i) {
        return (ItemOptionCategory) categories.get(i);
    }

    /**
     * Only the argument is trimmed. Stored names are compared exactly, and a null name throws
     * NullPointerException.
     */
    public ItemOptionCategory findByName(String name) {
        String trimmedName = name.trim();
        for (ItemOptionCategory cat : (ArrayList<ItemOptionCategory>) categories) {
            if (cat.getCategoryName().equals(trimmedName)) {
                return cat;
            }
        }
        return null;
    }

    public JSONArray getSelectedJson() throws JSONException {
        JSONArray categoriesArray = new JSONArray();

        for (ItemOptionCategory cat : (ArrayList<ItemOptionCategory>) categories) {

            JSONArray selected = new JSONArray();
            for (ItemOption itemOption : (ArrayList<ItemOption>) cat.getItemOptions()) {
                if (itemOption.isSelected()) {
                    // A name repeats once per unit, e.g. quantity 3 of an option adds its name
                    // three times. Categories with nothing selected are left out.
                    for (int i = 0; i < itemOption.getQuantity(); i++) {
                        selected.put(itemOption.getName());
                    }
                }
            }
            if (selected.length() == 0) {
                continue;
            }
            JSONObject selectedCat = new JSONObject();
            selectedCat.put("optionCategoryName", cat.getCategoryName());
            selectedCat.put("selectedKeys", selected);
            categoriesArray.put(selectedCat);
        }
        return categoriesArray;
    }

    public ArrayList getSelectedOptions() {
        ArrayList selectedOptions = new ArrayList();
        for (ItemOptionCategory cat : (ArrayList<ItemOptionCategory>) categories) {
            for (ItemOption option : (ArrayList<ItemOption>) cat.getItemOptions()) {
                if (option.isSelected()) {
                    selectedOptions.add(option);
                }
            }
        }
        return selectedOptions;
    }

    public double getTotalPrice() {
        double total = 0;
        for (ItemOptionCategory cat : (ArrayList<ItemOptionCategory>) categories) {
            for (ItemOption option : (ArrayList<ItemOption>) cat.getItemOptions()) {
                int quantity = option.getQuantity();
                if (quantity > 0) {
                    // Quantity times unit price, e.g. 2 at 1.50 adds 3.00. Options with quantity 0
                    // or less add nothing.
                    total += quantity * option.getPrice();
                }
            }
        }
        return total;
    }

    public void appendTo(int level, StringBuilder sb) {
        for (ItemOptionCategory category : (ArrayList<ItemOptionCategory>) categories) {
            category.appendTo(level, sb);
        }
    }

    public void parseJson(JSONArray jsonArray) throws JSONException {
        categories.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // Array position i becomes the category's index.
            ItemOptionCategory category = new ItemOptionCategory(i, jsonObject);
            categories.add(category);
        }
    }
}
