/*
 * Gathers the card number, expiry month and year and CVC, and wraps them with the current user's
 * name, email and phone into one JSON contact. The contact is sent through ApiService.addCard. The
 * caller learns of success only through RESULT_OK, and a failure keeps the screen open with the
 * error in an alert.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.CurrentUser;
import app.dialogs.ProgressDialog;
import app.order.ApiService;
import app.order.AppUtils;

/**
 * Adds a card to the user's customer account at the card processor; returns RESULT_OK when the
 * card was taken.
 */
public class AddCardDetailActivity extends BaseActivity {
    private EditText numberInput, monthInput, yearInput, cvcInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LinearLayout) findViewById(R.id.mainLayout)).addView(getLayoutInflater().inflate(R.layout.activity_add_card, null));
        setTitles("Add Card", null);
        setActionText("Save");
        actionButton.setOnClickListener(this);
        numberInput = findViewById(R.id.cardNumberInput);
        monthInput = findViewById(R.id.expMonthInput);
        yearInput = findViewById(R.id.expYearInput);
        cvcInput = findViewById(R.id.cvcInput);
    }

    @Override
    public void onClick(View view) {
        CurrentUser user = CurrentUser.getCurrent();
        JSONObject contact = new JSONObject();
        try {
            // The contact's name, email and phone come from the signed-in user, not from this
            // form.
            contact.put("name", user.getName()).put("email", user.getEmail()).put("phone", user.getPhoneNumber());
            // The card fields are sent as typed, without trimming or checks in this screen.
            contact.put("card", new JSONObject().put("number", numberInput.getText().toString())
                    .put("expMonth", monthInput.getText().toString()).put("expYear", yearInput.getText().toString())
                    .put("cvc", cvcInput.getText().toString()));
        } catch (JSONException e) {
            return;
        }
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        ApiService.addCard(contact, (result, error) -> {
            progress.dismiss();
            // A non-null error string means the card was not added, and it becomes the alert's
            // message.
            if (error != null) {
                AppUtils.buildAlertDialog(this, "Card not added", error, "Ok").show();
                return;
            }
            setResult(RESULT_OK);
            finish();
        });
    }
}
