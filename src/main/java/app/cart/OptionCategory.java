/*
 * Holds one menu option category, its selection limits and its list of options, and tracks how
 * many of each option is chosen. The JSON constructor reads the limits, then fills the options
 * from an "options" array or, failing that, from the remaining keys read as name-to-price pairs.
 * The increment, toggle and select methods all check the in-stock quantity total from
 * countSelected against maxChoose before adding. The two nested handlers turn checkbox and
 * quantity events into those calls, and validationError, getSelectionHint and appendTo report the
 * resulting state as text.
 */
package app.cart;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.order.AppUtils;

/**
 * Equality and hash code use only categoryName, compared case-sensitively, while option lookups by
 * name ignore case and surrounding spaces.
 */
public class OptionCategory implements Cloneable{

    //Attributes
    private String categoryName;
    private boolean required;
    /**
     * Zero means no minimum; validationError skips the check when this is 0.
     */
    private int minChoose;
    /**
     * Zero means no upper limit, because canSelectMore returns true whenever this is 0.
     */
    private int maxChoose;
    private int position;
    private boolean allowOptionQty;
    //List of all the options under this category
    private ArrayList<ItemOption> itemOptions = new ArrayList<>();

    public String getCategoryName() {
        return this.categoryName;
    }

    public boolean isRequired() {
        return this.required;
    }

    /**
     * Returns the backing list itself, so a caller's changes to it change what countSelected and
     * the select methods see.
     */
    public ArrayList getItemOptions() {
        return this.itemOptions;
    }

    public boolean isAllowOptionQty() {
        return this.allowOptionQty;
    }

    private ItemOption findOption(String optionName) {
        if(optionName == null) throw new IllegalArgumentException("optionName must not be null");
        int index = this.indexOfOption(optionName);
        return index == -1 ? null : this.itemOptions.get(index);
    }

    /**
     * Names are compared after trimming and ignoring case, so " Cheese " matches "cheese"; the
     * first match wins and -1 means none.
     */
    private int indexOfOption(String optionName) {
        if(optionName == null) throw new IllegalArgumentException("optionName must not be null");
        optionName = optionName.trim();

        for(int i = 0; i < this.itemOptions.size(); ++i) {
            ItemOption option = this.itemOptions.get(i);
            if(option.getName().trim().equalsIgnoreCase(optionName)) {
                return i;
            }
        }

        return -1;
    }

    public boolean canSelectMore() {
        int selected = this.countSelected();
        // Example: with maxChoose 2 and two in-stock units chosen, 2 < 2 fails and nothing more
        // may be added; with maxChoose 0 this is always true.
        return selected < this.maxChoose || this.maxChoose == 0;
    }

    public boolean isSingleChoice() {
        return this.minChoose == 1 && this.maxChoose == 1;
    }

    public String validationError() {
        int selected = this.countSelected();
        // Example: minChoose 2 with one unit selected gives "X must choose 2 options"; exactly 1
        // gives the singular "option".
        if(this.minChoose != 0 && selected < this.minChoose) {
            return this.categoryName + " must choose " + this.minChoose + (this.minChoose > 1?" options":" option");
        } else {
            return null;
        }
    }

    public int countSelected() {
        int total = 0;

        ItemOption option;
        for(Iterator it = this.itemOptions.iterator(); it.hasNext();) {
            option = (ItemOption)it.next();
            // Options that are not in stock add nothing, even if their quantity is above zero.
            if(option.getInStock().get()) {
                total += option.getQuantity();
            }
        }

        return total;
    }

    public OptionCategory() {}

    public OptionCategory(int position, JSONObject object) throws JSONException {
        this.position = position;
        if(object.has("category")) {
            this.categoryName = object.getString("category");
        }

        if(object.has("required")) {
            this.required = object.getBoolean("required");
        }

        if(object.has("minChoose")) {
            this.minChoose = object.optInt("minChoose");
        }

        if(object.has("maxChoose")) {
            this.maxChoose = object.optInt("maxChoose");
        }

        if(object.has("allowOptionQty")) {
            this.allowOptionQty = object.getBoolean("allowOptionQty");
        }

        // Fields missing from the JSON keep their defaults: null name, false flags, zero limits.
        // optInt turns a non-numeric limit into 0, which counts as no limit.
        this.itemOptions.clear();
        if(object.has("options")) {
            JSONArray optionsArray = object.getJSONArray("options");
            this.parseOptions(optionsArray);
        } else {
            // The category name was read above, so the options built here get it as their
            // category.
            this.addOptionsFromObject(object);
        }

    }

    public String getDisplayName() {
        String requiredAttribute = this.getCategoryName().trim();
        requiredAttribute = requiredAttribute + this.getSelectionHint();
        return requiredAttribute;
    }

    public String getSelectionHint() {
        String requiredAttribute = "";
        if(this.isRequired()) {
            // Exactly one required choice gets no hint. Otherwise: min 1, max 3 gives " (Choose up
            // to 3)"; min 2, max 4 gives " (Choose min 2, max 4)"; min 2, max 2 gives " (Choose
            // 2)"; a required category with minChoose 0 gets "".
            if(this.minChoose == 1 && this.maxChoose == 1) {
                requiredAttribute = "";
            } else if(this.minChoose == 1 && this.maxChoose != this.minChoose) {
                requiredAttribute = requiredAttribute + " (Choose up to " + this.maxChoose + ")";
            } else if(this.minChoose > 1 && this.maxChoose != this.minChoose) {
                requiredAttribute = requiredAttribute + " (Choose min " + this.minChoose + ", max " + this.maxChoose + ")";
            } else if(this.minChoose > 1 && this.maxChoose == this.minChoose) {
                requiredAttribute = requiredAttribute + " (Choose " + this.maxChoose + ")";
            }
        } else if(this.minChoose != 0 || this.maxChoose != 0) {
            requiredAttribute = requiredAttribute + " (Choose up to " + this.maxChoose + " )";
        }

        return requiredAttribute;
    }

    public String getRequiredLabel() {
        return this.required ? "Required" : "Optional";
    }

    /**
     * Each option is copied through its own copy(), so changing quantities on the result leaves
     * this category's options alone. position is not set and stays 0.
     */
    public OptionCategory copy() {
        OptionCategory optionCategory = new OptionCategory();
        optionCategory.categoryName = this.categoryName;
        optionCategory.required = this.required;
        optionCategory.minChoose = this.minChoose;
        optionCategory.maxChoose = this.maxChoose;
        optionCategory.allowOptionQty = this.allowOptionQty;
        Iterator optionsIterator = this.itemOptions.iterator();

        while(optionsIterator.hasNext()) {
            ItemOption option = (ItemOption)optionsIterator.next();
            optionCategory.itemOptions.add(option.copy());
        }

        return optionCategory;
    }

    /**
     * Every key except the five settings keys becomes an option named by the key, priced with
     * getDouble, which throws JSONException for a non-numeric value. Options come in the order
     * keys() gives them.
     */
    public void addOptionsFromObject(JSONObject object) throws JSONException {
        Iterator keys = object.keys();

        while(true) {
            String key;
            double price;
            do {
                do {
                    if(!keys.hasNext()) {
                        return;
                    }

                    key = (String)keys.next();
                } while(key.equals("category"));
            } while(key.equals("required"));

            if(key.equals("minChoose")) {
                ;
            } else if(key.equals("maxChoose")) {
                ;
            } else if(key.equals("allowOptionQty")) {
                ;
            } else {
                price = object.getDouble(key);
                // The index is the list size before adding, so each option's index matches its
                // place in the list, as the change handlers need.
                int index = this.itemOptions.size();
                ItemOption newItem = new ItemOption(index);
                newItem.setName(key);
                newItem.setPrice(price);
                newItem.setCategory(this.categoryName);
                newItem.setQuantity(0);
                this.itemOptions.add(newItem);
            }
        }
    }

    public void parseOptions(JSONArray array) {
        // A bad entry stops parsing. The error is printed, not thrown, and options parsed before
        // it stay in the list.
        try {
            for(int i = 0; i < array.length(); ++i) {
                JSONObject option = array.getJSONObject(i);
                ItemOption opObj = new ItemOption(i, option);
                this.itemOptions.add(opObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void incrementOption(int optionIndex) {
        // When the category is full, the call does nothing and gives no signal to the caller.
        if(this.canSelectMore()) {
            this.itemOptions.get(optionIndex).setQuantity((this.itemOptions.get(optionIndex)).getQuantity() + 1);
        }
    }

    public void decrementOption(int optionIndex) {
        // The quantity never goes below zero; decrementing an unselected option leaves it at 0.
        if(this.itemOptions.get(optionIndex).getQuantity() > 0) {
            this.itemOptions.get(optionIndex).setQuantity((this.itemOptions.get(optionIndex)).getQuantity() - 1);
        } else {
            this.itemOptions.get(optionIndex).setQuantity(0);
        }
    }

    public void selectOnly(int selectIndex) {
        for(int i = 0; i < this.itemOptions.size(); ++i) {
            // Sets the chosen option to exactly 1 and all others to 0, whatever the limits; an
            // index outside the list clears every option.
            this.itemOptions.get(i).setQuantity(i == selectIndex ? 1 : 0);
        }

    }

    public void toggleOption(int optionIndex) {
        if(this.itemOptions.get(optionIndex).getQuantity() > 0) {
            this.itemOptions.get(optionIndex).setQuantity(0);
        } else if(this.canSelectMore()) {
            this.itemOptions.get(optionIndex).setQuantity(1);
        }

    }

    /**
     * Returns an error naming the first unknown option, or null when all exist or the list is
     * empty. Elements must be Strings, and a null name throws IllegalArgumentException.
     */
    public String validateOptions(ArrayList optionNames) {
        Iterator namesIterator = optionNames.iterator();

        String optionName;
        do {
            if(!namesIterator.hasNext()) {
                return null;
            }

            optionName = (String)namesIterator.next();
        } while(this.findOption(optionName) != null);

        return "Option \'" + optionName + "\' doesn\'t exist under \'" + this.categoryName + "\'";
    }

    public String selectOptions(ArrayList optionNames) {
        // Nothing changes unless every name is valid. Each name then adds one unit, so a repeated
        // name counts twice, and names beyond the limit are dropped quietly: with maxChoose 2, [A,
        // B, C] selects A and B only.
        String err = this.validateOptions(optionNames);
        if(err != null) {
            return err;
        } else {
            Iterator namesIterator = optionNames.iterator();

            while(namesIterator.hasNext()) {
                String optionName = (String)namesIterator.next();
                int index = this.indexOfOption(optionName);
                if(index != -1) {
                    incrementOption(index);
                }
            }

            return null;
        }
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            OptionCategory that = (OptionCategory)o;
            return this.categoryName != null?this.categoryName.equals(that.categoryName):that.categoryName == null;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.categoryName != null?this.categoryName.hashCode():0;
    }

    public String toString() {
        return "ItemOptionCategory{categoryName=\'" + this.categoryName + '\'' + ", isRequired=" + this.required + ", minChoose=" + this.minChoose + ", maxChoose=" + this.maxChoose + ", itemOptions=" + this.itemOptions + '}';
    }

    /**
     * Writes the category name at the given indent, then one line per option two spaces deeper,
     * such as " ( ) Name (1.5)". The "( )" marker is used for single-choice categories and "[ ]"
     * for all others.
     */
    public void appendTo(int indent, StringBuilder target) {
        AppUtils.appendSpaces(indent, target);
        target.append(this.categoryName);
        target.append(System.lineSeparator());
        Iterator optionsIterator = this.itemOptions.iterator();

        while(optionsIterator.hasNext()) {
            ItemOption itemOption = (ItemOption)optionsIterator.next();
            AppUtils.appendSpaces(indent + 2, target);
            if(this.minChoose == 1 && this.maxChoose == 1) {
                target.append(" ( ) ");
            } else {
                target.append(" [ ] ");
            }

            target.append(itemOption.getName());
            target.append(" (");
            target.append(String.valueOf(itemOption.getPrice()));
            target.append(")");
            target.append(System.lineSeparator());
        }

    }

    public static class CheckChangeHandler {
        public CheckChangeHandler() {
        }

        /**
         * option.getIndex() must equal the option's position in this category's list. In a
         * category of one choice a check clears the others (radio behaviour). Otherwise a
         * still-checked CheckBox is first reset if there is no room, then the model is toggled.
         * The view must be a CheckBox.
         */
        public void onCheckChanged(View view, OptionCategory category, ItemOption option, boolean checked) {
            int index = option.getIndex();
            // Only maxChoose is checked here, so a category with maxChoose 1 and minChoose 0 also
            // acts like a radio group when an option is checked.
            if(checked && category.maxChoose == 1) {
                category.selectOnly(index);
            } else {
                CheckBox cb = (CheckBox)view;
                if(cb.isChecked() && !category.canSelectMore()) {
                    cb.setChecked(false);
                }

                // When the category is full, the box was reset just above, and toggleOption adds
                // nothing because canSelectMore is false, so view and model stay unchecked.
                // Unchecking a selected option sets its quantity to 0.
                category.toggleOption(index);
                view.invalidate();
                view.requestLayout();
            }

        }
    }

    public static class QuantityChangeHandler {
        public QuantityChangeHandler() {
        }

        public void onQuantityChanged(OptionCategory category, ItemOption option, boolean checked) {
            int index = option.getIndex();
            // Checked adds one unit, subject to maxChoose; unchecked removes one unit, stopping at
            // 0.
            if(checked) {
                category.incrementOption(index);
            } else {
                category.decrementOption(index);
            }

        }
    }
}
