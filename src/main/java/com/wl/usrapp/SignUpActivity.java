/*
 * Creates a new email and password account. validateInput checks the fields and returns the first
 * message to show, or null. When every check passes, a new CurrentUser gets the trimmed values,
 * with the email also used as the username. signUpInBackground then creates the account while a
 * progress dialog waits. A failure shows the server's message and keeps the form, and success
 * closes the screen.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.cart.CurrentUser;
import app.dialogs.ProgressDialog;
import app.order.AppUtils;
import app.order.EmailValidator;

/**
 * Makes a new email and password account on Parse and signs it in.
 */
public class SignUpActivity extends BaseActivity {
    private EditText nameInput, emailInput, phoneInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LinearLayout) findViewById(R.id.mainLayout)).addView(getLayoutInflater().inflate(R.layout.activity_sign_up, null));
        setTitles("Sign Up", null);
        setActionText("Sign Up");
        actionButton.setOnClickListener(this);
        nameInput = findViewById(R.id.text_name);
        emailInput = findViewById(R.id.text_email);
        phoneInput = findViewById(R.id.text_phone);
        passwordInput = findViewById(R.id.passwordInput);
    }

    /**
     * The checks run name, email, phone, then password, so only the first problem is reported;
     * null means every field passed.
     */
    private String validateInput() {
        if (nameInput.getText().toString().trim().isEmpty()) {
            return "Please enter name";
        }
        // The email is trimmed before EmailValidator sees it, which matches the value saved as
        // username and email below.
        if (!new EmailValidator().isValid(emailInput.getText().toString().trim())) {
            return getString(R.string.error_invalid_email);
        }
        if (phoneInput.getText().toString().trim().isEmpty()) {
            return "please enter mobile number";
        }
        // the login trims the password, so sign-up does too
        if (passwordInput.getText().toString().trim().length() < 6) {
            return "The password needs at least 6 characters";
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        String error = validateInput();
        if (error != null) {
            AppUtils.buildAlertDialog(this, "Alert!", error, "Ok").show();
            return;
        }
        CurrentUser user = new CurrentUser();
        user.setUsername(emailInput.getText().toString().trim());
        user.setEmail(emailInput.getText().toString().trim());
        user.setPassword(passwordInput.getText().toString().trim());
        user.setName(nameInput.getText().toString().trim());
        user.setPhoneNumber(phoneInput.getText().toString().trim());
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        user.signUpInBackground(e -> {
            progress.dismiss();
            if (e != null) {
                // On failure the filled-in form stays, so the user can correct it and tap Sign Up
                // again.
                AppUtils.buildAlertDialog(this, "Sign Up Failed", e.getMessage(), "Ok").show();
            } else {
                finish();
            }
        });
    }
}
