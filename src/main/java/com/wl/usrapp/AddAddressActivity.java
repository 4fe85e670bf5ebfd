/*
 * Collects a delivery address in seven text fields and saves it into the current user's
 * deliveryAddresses JSON array. The address is either appended or written over the entry at the
 * "selectedIndex" extra. In edit mode onCreate fills the fields by writing the repository's
 * Address to JSON and reading the same keys back. The Save action runs onClick, which checks the
 * fields, updates the array, saves the user in the background and reloads AddressRepository.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cart.AddressRepository;
import app.cart.CurrentUser;
import app.dialogs.ProgressDialog;
import app.order.AppUtils;
import model.Address;

/**
 * Adds a delivery address to the user, or edits the one at the "selectedIndex" extra.
 */
public class AddAddressActivity extends BaseActivity {
    /**
     * FIELDS and KEYS are parallel: the view at FIELDS[i] holds the value stored under KEYS[i], so
     * both arrays must keep the same length and order.
     */
    private static final int[] FIELDS = {R.id.text_name, R.id.text_phone, R.id.line1Input, R.id.line2Input,
            R.id.cityInput, R.id.stateInput, R.id.zipInput};
    private static final String[] KEYS = {"name", "phone", "deliveryAddLine1", "deliveryAddLine2",
            "deliveryCity", "deliveryState", "deliveryZip"};
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LinearLayout) findViewById(R.id.mainLayout)).addView(getLayoutInflater().inflate(R.layout.activity_add_address, null));
        setTitles("Delivery Address", null);
        setActionText("Save");
        actionButton.setOnClickListener(this);
        // -1, the default when the extra is absent, means a new address.
        index = getIntent().getIntExtra("selectedIndex", -1);
        if (index >= 0) {
            JSONObject saved = new JSONObject();
            try {
                // A JSONException from writeTo leaves every field empty, and a key missing from
                // the written JSON reads as an empty string through optString.
                AddressRepository.addresses.get(index).writeTo(saved);
            } catch (JSONException e) {
                return;
            }
            for (int i = 0; i < FIELDS.length; i++) {
                ((EditText) findViewById(FIELDS[i])).setText(saved.optString(KEYS[i]));
            }
        }
    }

    @Override
    public void onClick(View view) {
        JSONObject address = new JSONObject();
        try {
            for (int i = 0; i < FIELDS.length; i++) {
                address.put(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
            }
            if (address.getString("deliveryAddLine1").isEmpty() || address.getString("deliveryCity").isEmpty()
                    || address.getString("deliveryZip").isEmpty()) {
                AppUtils.buildAlertDialog(this, "Alert!", "Please enter the street, city and zip code", "Ok").show();
                return;
            }
            CurrentUser user = CurrentUser.getCurrent();
            JSONArray saved = user.getDeliveryAddresses() == null ? new JSONArray() : user.getDeliveryAddresses();
            // JSONArray.put(index, value) writes over the entry at that index, so an index taken
            // from AddressRepository.addresses must match the order of the user's saved array; a
            // new address goes to saved.length(), the end.
            saved.put(index >= 0 ? index : saved.length(), address);
            user.setDeliveryAddresses(saved);
        } catch (JSONException e) {
            return;
        }
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        CurrentUser.getCurrent().saveInBackground(e -> {
            progress.dismiss();
            // Addresses are reloaded whether or not the save succeeded, before the error alert or
            // finish.
            AddressRepository.loadAddresses();
            if (e != null) {
                AppUtils.buildAlertDialog(this, "Alert!", e.getLocalizedMessage(), "Ok").show();
            } else {
                finish();
            }
        });
    }
}
