/*
 * Models one selectable option of an item, with its name, price, stock flag and chosen quantity.
 * Instances come from a single-key JSON object that maps the option name to its price and an
 * optional out-of-stock flag. setQuantity keeps the quantity and two data-binding observables in
 * step. copy duplicates all of this into new observables. Equality and hashing use the name alone.
 */
package app.cart;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import org.json.JSONException;
import org.json.JSONObject;

import app.option.LabeledOption;
import app.order.AppUtils;

public class ItemOption implements LabeledOption {

    private boolean outOfStock = false;
    public final ObservableBoolean inStock = new ObservableBoolean();
    public final ObservableInt quantityObservable = new ObservableInt();
    private final int index;
    private int quantity;
    private String name;
    private double price;
    private String category;

    public ItemOption(int index) {
        this.index = index;
    }

    /**
     * Expects exactly one key, e.g. {"Cheese": {"price": 0.5, "oos": true}}; any other key count
     * throws IllegalArgumentException. price is required, and oos defaults to false.
     */
    public ItemOption(int index, JSONObject optionJson) throws JSONException {
        this.index = index;
        if (optionJson.length() != 1) {
            throw new IllegalArgumentException("length() must be 1. optionJson : " + optionJson.toString());
        }
        String key = (String) optionJson.keys().next();

        JSONObject valuePairsObj = optionJson.getJSONObject(key);
        this.name = key;
        this.price =  valuePairsObj.getDouble("price");
        this.quantity = 0;
        if (valuePairsObj.has("oos")) {
            this.outOfStock = valuePairsObj.getBoolean("oos");
        } else {
            this.outOfStock = false;
        }
    }

    /**
     * Returns an empty string when nothing is selected. Example: name " Cheese ", quantity 2 and
     * price 0.5 give "Cheese: 2 x $0.5". A quantity of 1 leaves out the count, and a zero price
     * leaves out the price part.
     */
    @Override
    public String getLabel() {
        StringBuilder sb = new StringBuilder();
        if (quantity == 0) {
            return "";
        }
        sb.append(name.trim());

        if (quantity > 1) {
            sb.append(": ");
            sb.append(quantity);
        }
        if (price > 0) {
            sb.append(" x ");
            sb.append("$");
            sb.append(price);
        }
        return sb.toString();
    }

    public ItemOption copy() {
        // The copy gets its own observables holding the same values, so bindings on the original
        // do not follow changes to the copy.
        ItemOption option = new ItemOption(this.index);
        option.outOfStock = outOfStock;
        option.quantity = this.quantity;
        option.name = this.name;
        option.price = this.price;
        option.category = this.category;
        option.inStock.set(this.inStock.get());
        option.quantityObservable.set(this.quantityObservable.get());
        return option;
    }

    public int getIndex() {
        return this.index;
    }

    public ObservableBoolean getInStock() {
        return this.inStock;
    }

    public String getFullLabel() {
        String nameTrimmed = getName().trim();
        return getPrice() != 0.0d ? nameTrimmed + " +" + AppUtils.formatCurrency(getPrice()) : nameTrimmed;
    }

    public String getName() {
        return this.name;
    }

    public double getPrice() {
        return this.price;
    }

    public int getQuantity() {
        return this.quantity;
    }

    public ObservableInt getQuantityObservable() {
        return this.quantityObservable;
    }

    public boolean isSelected() {
        return getQuantity() > 0;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * inStock mirrors whether the quantity is positive. Zero or negative quantities set it to
     * false but are still stored as given.
     */
    public void setQuantity(int qty) {
        if (qty > 0) {
            inStock.set(true);
            quantityObservable.set(qty);
        } else {
            inStock.set(false);
            quantityObservable.set(qty);
        }
        this.quantity = qty;
    }

    /**
     * Options with the same name are equal whatever their index, price or quantity. Two null names
     * are equal, which matches hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ItemOption that = (ItemOption) obj;
        if (this.name == null) {
            if (that.name != null) {
                equal = false;
            }
            return equal;
        } else if (this.name.equals(that.name)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.name != null ? this.name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ItemOption{" +
                "optionQty=" + this.quantity +
                ", optionName='" + this.name + '\'' +
                ", optionPrice=" + this.price +
                ", optionCategory='" + this.category + '\'' +
                ", oos=" + this.outOfStock + ", index=" + this.index +
                '}';
    }
}
