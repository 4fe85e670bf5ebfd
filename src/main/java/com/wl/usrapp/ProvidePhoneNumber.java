/*
 * Profile completion screen. It pre-fills the name and a read-only email from the current user and
 * formats the phone field as it is typed. The Save action validates the fields, writes name and
 * phone onto currentUser and saves through Parse's saveInBackground. The nav button is hidden and
 * disabled in setupHeader so it offers no way out, and onStop enables it again. A successful save
 * shows a dialog whose Ok button finishes the activity.
 */
package com.wl.usrapp;

import config.Constants;

import app.cart.AddressRepository;
import app.cart.CurrentUser;
import app.order.AppUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.parse.ParseException;
import com.parse.SaveCallback;

import app.dialogs.ProgressDialog;

public class ProvidePhoneNumber extends BaseActivity {
    Context context;

    /**
     * Captured when the activity object is built; setupViews reads from it, so a current user must
     * exist by then.
     */
    CurrentUser currentUser = CurrentUser.getCurrent();

    EditText nameInput;
    EditText phoneInput;
    EditText emailInput;

    private void setupViews() {
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        View profileView = getLayoutInflater().inflate(R.layout.provide_phone_number, null);
        mainLayout.addView(profileView);

        // actionButton, the header "Save" button, routes its clicks to onClick and on to saveUser.
        actionButton.setOnClickListener(this);

        nameInput = findViewById(R.id.text_name);
        phoneInput = findViewById(R.id.text_phone);
        emailInput = findViewById(R.id.text_email);

        ImageView profilePic = findViewById(R.id.profile_image);
        ImageView stateView = findViewById(R.id.online_image);

        nameInput.setText(currentUser.getName());
        emailInput.setText(currentUser.getEmail());
        // The email field cannot be edited, yet validateInput still requires it to be non-blank.
        emailInput.setEnabled(false);

        // Formats the digits as they are typed using US number rules.
        phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher("US"));

        Glide.with(context)
                .load(AddressRepository.getAvatarUrl())
                .placeholder(R.drawable.profile_placeholder)
                .into(profilePic);

        // Chooses the badge drawable from the login type: the Parse drawable for LOGIN_PARSE, the
        // other one for every other type.
        int drawable = AddressRepository.getLoginType().equals(Constants.LOGIN_PARSE) ? R.drawable.login_type_parse : R.drawable.login_type_other;
        stateView.setBackgroundResource(drawable);
    }

    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setVisibility(View.GONE);
        navButton.setEnabled(false);
    }

    void showSavedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("User detail updated.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog and leaves the user on this screen.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // User cancelled the dialog
                    }
                })
                .show();
    }

    void saveUser() {
        // Validation runs before anything changes; only the first failing message is shown.
        String error = validateInput();
        if (error != null) {
            AppUtils.buildAlertDialog(activity, "Alert!", error, "Ok").show();
            return;
        }

        final ProgressDialog progressDialog = ProgressDialog.show(activity, "", false, false, null);

        // The new values are set on the user object before saving, so they remain set on it even
        // if the save fails.
        currentUser.setName(nameInput.getText().toString());
        currentUser.setPhoneNumber(phoneInput.getText().toString());

        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // The progress dialog closes on success and on failure alike.
                progressDialog.dismiss();
                if (e == null) {
                    showSavedDialog();
                } else {
                    AppUtils.buildAlertDialog(activity, "Alert!", e.getLocalizedMessage(), "Ok").show();

                    // An invalid session token logs the user out after the error has been shown.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        // Invalid session - log out
                        AddressRepository.logout();
                    }
                }
            }
        });
    }

    String validateInput() {
        // Input is trimmed, so text made only of spaces counts as empty. Name is checked first,
        // then email, then phone.
        if (nameInput.getText().toString().trim().length() == 0) {
            return "Please enter name";
        }
        if (emailInput.getText().toString().trim().length() == 0) {
            return "Please enter your email id";
        }
        if (phoneInput.getText().toString().trim().length() == 0) {
            return "please enter mobile number";
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_button:
                saveUser();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        // Clears both titles, hides nav mode and labels the action button "Save" before setupViews
        // attaches the click listener.
        setTitles(null, null);
        setNavMode(NavMode.None);
        setActionText("Save");

        setupViews();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Enables the nav button again that setupHeader disabled.
        navButton.setEnabled(true);
    }
}
