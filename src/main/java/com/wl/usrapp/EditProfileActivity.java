/*
 * Lets the signed-in user change name and phone. The fields are filled from
 * CurrentUser.getCurrent(), and Save writes both values back to that same object and stores it
 * with saveInBackground. Success closes the screen. A failure shows its message, and an invalid
 * session token also logs the user out through AddressRepository.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.ParseException;

import app.cart.AddressRepository;
import app.cart.CurrentUser;
import app.dialogs.ProgressDialog;
import app.order.AppUtils;

/**
 * Edits the signed-in user's name and phone (the email is shown, not edited).
 */
public class EditProfileActivity extends BaseActivity {
    private EditText nameInput, phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LinearLayout) findViewById(R.id.mainLayout)).addView(getLayoutInflater().inflate(R.layout.provide_phone_number, null));
        setTitles("Edit Profile", null);
        setActionText("Save");
        actionButton.setOnClickListener(this);
        CurrentUser user = CurrentUser.getCurrent();
        nameInput = findViewById(R.id.text_name);
        phoneInput = findViewById(R.id.text_phone);
        EditText emailInput = findViewById(R.id.text_email);
        nameInput.setText(user.getName());
        phoneInput.setText(user.getPhoneNumber());
        // The watcher formats the number in US style as it is typed, so the saved phone holds that
        // formatted text.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));
        emailInput.setText(user.getEmail());
        emailInput.setEnabled(false);
        // The reused provide_phone_number layout has two images that this screen hides.
        findViewById(R.id.profile_image).setVisibility(View.GONE);
        findViewById(R.id.online_image).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Both fields are checked after trimming, so input made only of spaces counts as empty and
        // the user object is left unchanged.
        if (nameInput.getText().toString().trim().isEmpty() || phoneInput.getText().toString().trim().isEmpty()) {
            AppUtils.buildAlertDialog(this, "Alert!", "Please enter name and mobile number", "Ok").show();
            return;
        }
        CurrentUser user = CurrentUser.getCurrent();
        user.setName(nameInput.getText().toString().trim());
        user.setPhoneNumber(phoneInput.getText().toString().trim());
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        user.saveInBackground(e -> {
            progress.dismiss();
            if (e == null) {
                finish();
                return;
            }
            AppUtils.buildAlertDialog(this, "Alert!", e.getLocalizedMessage(), "Ok").show();
            // Any other error code leaves the user signed in after the alert.
            if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                AddressRepository.logout();
            }
        });
    }
}
