/*
 * Links a social sign-in to the account that already holds the same email. The screen shows the
 * pending email from AddressRepository, and Connect sends the typed password to
 * AddressRepository.connectPendingAccount. An error keeps the screen open behind an alert. A
 * missing phone number hands over to ProvidePhoneNumber, and success closes the screen.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cart.AddressRepository;
import app.dialogs.ProgressDialog;
import app.order.AppUtils;
import auth.SocialLoginListener;

/**
 * Joins a Google or Facebook sign-in to the existing account of the same email: the user signs in
 * to it with its password.
 */
public class ConnectSocialAccountActivity extends BaseActivity {
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LinearLayout) findViewById(R.id.mainLayout)).addView(getLayoutInflater().inflate(R.layout.activity_connect_account, null));
        setTitles("Connect Account", null);
        setActionText("Connect");
        // The activity itself listens to BaseActivity's action button, so tapping Connect runs
        // onClick below.
        actionButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.text_email)).setText(AddressRepository.getPendingEmail());
        passwordInput = findViewById(R.id.passwordInput);
    }

    @Override
    public void onClick(View view) {
        // The dialog goes up before the call, and each of the four callbacks dismisses it first,
        // so no outcome leaves it showing.
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        AddressRepository.connectPendingAccount(passwordInput.getText().toString(), new SocialLoginListener() {
            @Override
            public void onError(String message) {
                progress.dismiss();
                AppUtils.buildAlertDialog(ConnectSocialAccountActivity.this, "Alert!", message, "Ok").show();
            }

            @Override
            public void onPhoneRequired() {
                progress.dismiss();
                startActivity(new Intent(ConnectSocialAccountActivity.this, ProvidePhoneNumber.class));
                // Finishing here means Back from the phone screen does not return to this one.
                finish();
            }

            @Override
            public void onConnectRequired(String email) {
                // Only the dialog is closed here; the screen stays open and shows no message.
                progress.dismiss();
            }

            @Override
            public void onFinished() {
                progress.dismiss();
                finish();
            }
        });
    }
}
