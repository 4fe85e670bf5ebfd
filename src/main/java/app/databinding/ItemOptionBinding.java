/*
 * Connects one option row to its ItemOption in both directions. Taps on the check box and on the
 * minus and plus buttons are forwarded, with the current group and option, to handlers set from
 * outside. Changes to the option's inStock and quantity observables are copied back into the views
 * through callbacks registered in setChild. The listeners read the fields only when they fire, so
 * setGroup, setChild and the handlers may be set in any order after inflation, as long as all are
 * set before the user taps.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.wl.usrapp.R;

import app.cart.ItemOption;
import app.cart.OptionCategory;

/**
 * Binding of layout item_option: a CheckBox for the option (its label, checked while the option
 * is chosen) and, for categories that allow quantities, minus and plus buttons with the quantity.
 * Taps go to the check and quantity handlers; the views follow the option's observables. Written
 * by hand, as the data-binding compiler would make it.
 */
public class ItemOptionBinding {
    private final View root;
    private final CheckBox checkBox;
    private final View quantityLayout;
    private final TextView quantityText;
    private OptionCategory group;
    private ItemOption child;
    private OptionCategory.CheckChangeHandler checkHandler;
    private OptionCategory.QuantityChangeHandler quantityHandler;

    private ItemOptionBinding(View root) {
        this.root = root;
        checkBox = root.findViewById(R.id.optionCheck);
        quantityLayout = root.findViewById(R.id.optionQuantityLayout);
        quantityText = root.findViewById(R.id.optionQuantity);
        // Also fires when setChild or the inStock callback calls setChecked, so a check handler
        // that is already set sees programmatic changes as well as taps.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checkHandler != null) {
                checkHandler.onCheckChanged(button, group, child, checked);
            }
        });
        // False asks for one less and true, on the next line, for one more. setQuantityHandler
        // must be called before either button is tapped.
        root.findViewById(R.id.optionMinus).setOnClickListener(v -> quantityHandler.onQuantityChanged(group, child, false));
        root.findViewById(R.id.optionPlus).setOnClickListener(v -> quantityHandler.onQuantityChanged(group, child, true));
    }

    public static ItemOptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemOptionBinding(inflater.inflate(R.layout.item_option, parent, attachToParent));
    }

    public void setGroup(OptionCategory group) {
        this.group = group;
        quantityLayout.setVisibility(group.isAllowOptionQty() ? View.VISIBLE : View.GONE);
    }

    public void setChild(final ItemOption child) {
        this.child = child;
        checkBox.setText(child.getFullLabel());
        // Set before the callbacks are added, so the first state shown comes from the option's
        // current values.
        checkBox.setChecked(child.inStock.get());
        quantityText.setText(String.valueOf(child.quantityObservable.get()));
        child.inStock.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Compares first so setChecked runs only on a real difference; every setChecked
                // call reaches the check listener again.
                if (checkBox.isChecked() != child.inStock.get()) {
                    checkBox.setChecked(child.inStock.get());
                }
            }
        });
        child.quantityObservable.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                quantityText.setText(String.valueOf(child.quantityObservable.get()));
            }
        });
    }

    public void setCheckHandler(OptionCategory.CheckChangeHandler checkHandler) {
        this.checkHandler = checkHandler;
    }

    public void setQuantityHandler(OptionCategory.QuantityChangeHandler quantityHandler) {
        this.quantityHandler = quantityHandler;
    }

    public View getRoot() {
        return root;
    }
}
