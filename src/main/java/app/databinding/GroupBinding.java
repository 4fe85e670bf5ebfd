/*
 * Wraps the inflated group layout and fills its two text views from an OptionCategory. Callers
 * inflate it, call setGroup for each category shown and add getRoot to their list.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wl.usrapp.R;

import app.cart.OptionCategory;

/**
 * Binding of layout group: an option category's name with its selection hint, and whether it is
 * required. Written by hand, as the data-binding compiler would make it.
 */
public class GroupBinding {
    private final View root;
    private final TextView nameText;
    private final TextView requiredText;

    private GroupBinding(View root) {
        this.root = root;
        this.nameText = root.findViewById(R.id.groupName);
        this.requiredText = root.findViewById(R.id.groupRequired);
    }

    public static GroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater returns the parent, so root and the view
        // lookups then refer to the parent.
        return new GroupBinding(inflater.inflate(R.layout.group, parent, attachToParent));
    }

    public void setGroup(OptionCategory group) {
        nameText.setText(group.getDisplayName());
        requiredText.setText(group.getRequiredLabel());
    }

    public View getRoot() {
        return root;
    }
}
