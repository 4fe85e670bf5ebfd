/*
 * Keeps an item's option categories in JSON order and aggregates over their options: the first
 * validation error, the selected options, their JSON summary and their total price. parseJson
 * replaces the whole list. copy produces a separate list of copied categories.
 */
package app.cart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptionCategories {

    private final ArrayList categories = new ArrayList();

    /**
     * Categories are checked in order, so the reported error belongs to the earliest invalid
     * category. Returns null when every category passes.
     */
    public String getFirstError() {
        for (OptionCategory category : (ArrayList<OptionCategory>) categories) {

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
     * Each category goes through OptionCategory.copy() instead of being shared with the
     * original.
     */
    public OptionCategories copy() {
        OptionCategories copy = new OptionCategories();

        for (int i = 0; i < categories.size(); i++) {
            copy.categories.add(((OptionCategory) categories.get(i)).copy());
        }
        return copy;
    }

    public OptionCategory get(int i) {
        return (OptionCategory) categories.get(i);
    }

    /**
     * Only the argument is trimmed. Stored names are compared exactly and case-sensitively, and a
     * null argument throws NullPointerException.
     */
    public OptionCategory findByName(String name) {
        String trimmedName = name.trim();
        for (OptionCategory cat : (ArrayList<OptionCategory>) categories) {
            if (cat.getCategoryName().equals(trimmedName)) {
                return cat;
            }
        }
        return null;
    }

    /**
     * Each selected option's name is repeated once per unit of quantity, and categories with no
     * selection are left out. Example: Cheese at quantity 2 and Bacon at 1 in Toppings give
     * {"optionCategoryName":"Toppings","selectedKeys":["Cheese","Cheese","Bacon"]}.
     */
    public JSONArray getSelectedJson() throws JSONException {
        JSONArray categoriesArray = new JSONArray();

        for (OptionCategory cat : (ArrayList<OptionCategory>) categories) {

            JSONArray selected = new JSONArray();
            for (ItemOption itemOption : (ArrayList<ItemOption>) cat.getItemOptions()) {
                if (itemOption.isSelected()) {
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
        for (OptionCategory cat : (ArrayList<OptionCategory>) categories) {
            for (ItemOption option : (ArrayList<ItemOption>) cat.getItemOptions()) {
                if (option.isSelected()) {
                    selectedOptions.add(option);
                }
            }
        }
        return selectedOptions;
    }

    /**
     * Sums quantity times price over the selected options, e.g. 2 × 0.50 + 1 × 1.25 = 2.25.
     */
    public double getTotalPrice() {
        double total = 0;
        for (OptionCategory cat : (ArrayList<OptionCategory>) categories) {
            for (ItemOption option : (ArrayList<ItemOption>) cat.getItemOptions()) {
                int quantity = option.getQuantity();
                if (quantity > 0) {
                    total += quantity * option.getPrice();
                }
            }
        }
        return total;
    }

    public void appendTo(int level, StringBuilder sb) {
        for (OptionCategory category : (ArrayList<OptionCategory>) categories) {
            category.appendTo(level, sb);
        }
    }

    public void parseJson(JSONArray jsonArray) throws JSONException {
        // Clearing first means a repeated parse replaces the categories rather than appending to
        // them.
        categories.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // The array position is passed as the category index.
            OptionCategory category = new OptionCategory(i, jsonObject);
            categories.add(category);
        }
    }
}
