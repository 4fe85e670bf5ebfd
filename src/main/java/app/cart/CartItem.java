/*
 * Represents one cart line: a menu item, an option-category object holding the customer's
 * selections, a quantity and chef instructions. The unit price is the menu price plus the selected
 * options' price, multiplied by quantity for the line total. validateOptions replays saved
 * selections onto the line's categories and reports whether each request could be met in full.
 */
package app.cart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CartItem {

    private String instructions;
    private int quantity;
    private final OptionCategories variant;
    private final ItemDetail menuItem;
    private boolean editMode;

    public CartItem(ItemDetail itemDetail, OptionCategories optionCategories, int qty, String inst) {
        this.menuItem = itemDetail;
        // Selections are made on the object returned by copy(), not on the argument.
        this.variant = optionCategories.copy(); //use the menu option categories as template for variant
        this.quantity = qty;
        setInstructions(inst);
    }

    public CartItem copy() {
        // Passes this line's variant, which the constructor copies again, so the duplicate carries
        // the current selections in its own object.
        CartItem copy = new CartItem(menuItem, variant, quantity, instructions);
        copy.setEditMode(this.editMode);
        return copy;
    }

    public String getInstructions() {
        return instructions;
    }

    public ItemDetail getMenuItem() {
        return menuItem;
    }

    public OptionCategories getVariant() {
        return variant;
    }

    public double getUnitPrice(){
        return menuItem.getPrice() + variant.getTotalPrice();
    }

    public int getQuantity() {
        return quantity;
    }

    public double getTotalPrice(){
        return getUnitPrice() * quantity;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Each entry names a category and lists keys. The text before the first "-" in a key, trimmed,
     * is the option key, for example "Large - 1.50" becomes "Large". It returns false at the first
     * missing category or count mismatch, and categories processed earlier keep their new
     * selections.
     */
    public Boolean validateOptions(JSONArray options) throws JSONException {

        for (int i = 0; i < options.length(); i++) {

            String name = options.getJSONObject(i).getString("optionCategoryName");

            OptionCategory category = variant.findByName(name);

            if (category == null) {
                return false;
            }

            JSONArray selectedKeys = options.getJSONObject(i).getJSONArray("selectedKeys");
            ArrayList<String> selected = new ArrayList<>();
            for (int j = 0; j < selectedKeys.length(); j++){
                 selected.add(selectedKeys.get(j).toString().split("-")[0].trim());
            }
            category.selectOptions(selected);
            if (category.countSelected() != selected.size()) {
                return false;
            }

        }

        return true;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setInstructions(String inst) {
        this.instructions = inst;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "CartItem{" +
                ", instructionsForChef='" + instructions + '\'' +
                ", qty=" + quantity +
                ", editMode=" + editMode +
                '}';
    }
}
