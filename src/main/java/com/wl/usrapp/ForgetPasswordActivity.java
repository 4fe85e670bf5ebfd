/*
 * Collects an email address and asks Parse to send a password reset message, with a progress
 * dialog up while the request runs. onCreate sets the header and the "Send" action label.
 * setupViews then inflates the form into the base layout and routes both the base action button
 * and the sign-in button into onClick. An empty field shows an alert and stops before any request
 * is made. A failed request shows Parse's message, and a successful one shows a dialog whose
 * button opens the login screen and closes this one.
 */
package com.wl.usrapp;

import app.order.AppUtils;

import app.dialogs.ProgressDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ForgetPasswordActivity extends BaseActivity {


    EditText emailInput;
    RelativeLayout containerLayout;
    /**
     * Set to this in onCreate; the dialogs, the intents and the Parse callback all read it.
     */
    Context context;

    private void setupViews() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);

        View view = getLayoutInflater().inflate(R.layout.content_forget_password, null);
        layout.addView(view);

        // The lookups run after addView because findViewById only finds views already attached to
        // the activity.
        emailInput = (EditText) findViewById(R.id.resetEmailInput);

        Button loginButton = (Button) findViewById(R.id.signInButton);
        loginButton.setOnClickListener(this);

        containerLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        // actionButton belongs to BaseActivity. Its clicks reach onClick under R.id.action_button, so
        // the "Send" label set in onCreate triggers sendResetEmail.
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);

    }
    void sendResetEmail() {
        String email = emailInput.getText().toString();
        // Only an entirely empty string is rejected here; any other text goes to Parse without a
        // format check.
        if (email.isEmpty()) {
            AppUtils.buildAlertDialog(context, "Alert!", "Please enter email id", "Ok").show();
            emailInput.requestFocus();
            return;
        }

        // Shown before the request and dismissed first in the callback, whether the request
        // succeeded or not.
        final ProgressDialog progress = ProgressDialog.show(context, "", false, false, null);
        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                progress.dismiss();
                if (e != null) {
                    // Something went wrong. Look at the ParseException to see what's up.
                    AppUtils.buildAlertDialog(context, "Error!", e.getLocalizedMessage(), "Ok").show();

                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("EMAIL SENT!")
                            .setMessage(getString(R.string.password_reset_by_email))
                            .setPositiveButton("SIGN IN", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opening the login screen and finishing removes this screen
                                    // from the back stack.
                                    startActivity(new Intent(context, LoginActivity.class));
                                    finish();
                                }
                            })
                            .show();
                }
            }
        });
    }


    /***** Click Listeners *****/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.signInButton:
                startActivity(new Intent(context, LoginActivity.class));
                finish();
                break;

            case R.id.action_button:
                sendResetEmail();
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setupViews, so every listener it wires already has a context to use.
        context = this;

        setTitles("Forget Password", null);
        setNavMode(NavMode.None);
        setActionText("Send");

        setupViews();
    }



}
