/*
 * Signs the user in by email and password through Parse, with Google through GoogleApiClient, or
 * with Facebook through AddressRepository, then closes itself. Both social flows report through a
 * SocialLoginListener to one of four outcomes: an error alert, the phone number screen, the
 * account connection screen, or a plain finish. The Google sign-in intent returns through
 * onActivityResult under googleSignInRequestCode, and every other result goes to
 * ParseFacebookUtils. onResume finishes the screen whenever a Parse user is signed in, so coming
 * back from sign up or the connection screen with a session also closes it. The email field is
 * prefilled from UserPrefs and saved there after an email login.
 */
package com.wl.usrapp;

import app.cart.AddressRepository;
import app.cart.AppManager;

import app.order.AppUtils;
import app.order.LocationSearchDialog;
import app.order.EmailValidator;
import app.order.UserPrefs;

import auth.SocialLoginListener;

import com.google.android.gms.auth.api.Auth;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import com.google.android.gms.common.ConnectionResult;

import com.bumptech.glide.Glide;

import app.dialogs.ProgressDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

/**
 * A login screen that offers login via email/password, Google and Facebook.
 */
public class LoginActivity extends AppCompatActivity
        implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    // UI references.
    Context context;

    EditText emailInput;
    EditText passwordInput;
    Button loginButton;
    TextView forgotPasswordText;

    /**
     * Stores the last email used for login; setupViews reads it back into the field.
     */
    UserPrefs session;

    String tag = LoginActivity.class.getSimpleName();
    private GoogleApiClient googleApiClient;
    /**
     * Matched in onActivityResult to tell the Google result apart from Facebook's.
     */
    private int googleSignInRequestCode = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // UserPrefs is built on the application instance rather than on this activity.
        session = new UserPrefs(App.getInstance());

        setContentView(R.layout.activity_login);

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and after every return from a screen opened here.
        if (ParseUser.getCurrentUser() != null)
            finish();
    }

    private void setupViews() {

        findViewById(R.id.create_acc_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign up opens without finishing this screen, so onResume checks for a session
                // when the user returns.
                Intent intent = new Intent(context, SignUpActivity.class);
                startActivity(intent);
            }
        });

        emailInput = (EditText) findViewById(R.id.emailInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        loginButton = (Button) findViewById(R.id.loginButton);
        forgotPasswordText = (TextView) findViewById(R.id.forgotPasswordText);

        loginButton.setOnClickListener(this);

        forgotPasswordText.setOnClickListener(this);

        findViewById(R.id.email_login_button).setOnClickListener(this);

        ImageView logoImage = findViewById(R.id.logoImage);
        // With no current location the image source is null, and the placeholder stays in place.
        Glide.with(context).load(AppManager.getCurrentLocation() == null ? null : AppManager.getCurrentLocation().logoUrl)
                .placeholder(R.drawable.ic_app_default)
                .into(logoImage);

        emailInput.setText(session.getUserEmail());

        setupGoogleSignIn();
    }

    void openConnectAccount() {
        startActivity(new Intent(context, ConnectSocialAccountActivity.class));
    }

    void setupGoogleSignIn() {

        // Asks for the email and an ID token for the web client id; signInWithGoogle later
        // receives the resulting account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        // enableAutoManage binds the client to this activity and sends unresolved connection
        // errors to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        Button signInBtn = (Button) findViewById(R.id.google_login_button);
        signInBtn.setOnClickListener(this);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Connection failures are only logged.
        Log.d(tag, "onConnectionFailed:" + connectionResult);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects in onStart and disconnects in onStop, matching the time the activity is
        // visible.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back in onActivityResult under googleSignInRequestCode.
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    /**
     * Finishes this screen, unlike openConnectAccount, which leaves it on the back stack so
     * onResume can close it later.
     */
    void openProvidePhone() {
        startActivity(new Intent(context, ProvidePhoneNumber.class));
        finish();
    }

    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {

            // Unlike the Facebook path, no progress dialog is shown while the account is
            // processed.
            AddressRepository.signInWithGoogle(result.getSignInAccount(), new SocialLoginListener() {
                @Override
                public void onError(String message) {
                    System.err.println("SignIn error:" + message);
                    AppUtils.buildAlertDialog(context, "SignIn Failed", message, "Ok").show();
                }

                @Override
                public void onPhoneRequired() {
                    openProvidePhone();
                }

                @Override
                public void onConnectRequired(String email) {
                    openConnectAccount();
                }

                @Override
                public void onFinished() {
                    finish();
                }
            });

        } else {

            System.out.println("SignIn Failed: " +
                    result.getStatus().getStatusMessage() + " statusCode: "
                    + result.getStatus().getStatusCode() + " appId: YOUR_APP_ID");
            AppUtils.buildAlertDialog(context, "SignIn Failed", result.getStatus().getStatusMessage(), "Ok").show();
        }
    }

    private void signInWithFacebook() {

        // Every listener branch dismisses it before acting, so it never outlives the sign-in
        // attempt.
        final ProgressDialog progressDialog =
                ProgressDialog.show(context, "", false, false, null);

        AddressRepository.signInWithFacebook(LoginActivity.this, new SocialLoginListener() {
            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                AppUtils.buildAlertDialog(context, "SignIn Failed", message, "Ok").show();
            }

            @Override
            public void onPhoneRequired() {
                progressDialog.dismiss();
                openProvidePhone();
            }

            @Override
            public void onConnectRequired(String email) {
                progressDialog.dismiss();
                openConnectAccount();
            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
                finish();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {


            // The result is read from the returned intent and handed on for success or failure
            // handling.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        } else {
            // Completes a Facebook login started by signInWithFacebook.
            ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
        }
    }


    /***** Click Listeners *****/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.google_login_button:
                startGoogleSignIn();
                break;

            case R.id.email_login_button:
                loginWithEmail();
                break;

            case R.id.loginButton:
                // The loginButton view starts the Facebook flow; the email form submits from
                // email_login_button.
                signInWithFacebook();
                break;

            case R.id.forgotPasswordText:
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                // Closed here; the reset screen opens a new login screen when it is done.
                finish();
                break;

        }
    }


    /**
     * Both fields are trimmed for the request, the same way validateInputs checks them. A Parse
     * error message is shown in a dialog; on success, onLoginSuccess saves the email and closes
     * the screen.
     */
    private void loginWithEmail() {
        if (!validateInputs())
            return;

        final ProgressDialog progressDialog =
                ProgressDialog.show(context, "", false, false, null);

        ParseUser.logInInBackground(emailInput.getText().toString().trim(), passwordInput.getText().toString().trim(), new LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {

                progressDialog.dismiss();

                if (e == null) {
                    onLoginSuccess();
                } else {
                    LocationSearchDialog.showMessageDialog(context, e.getMessage(), false);
                }
            }
        });
    }


    /**
     * Saves the email for prefill and refreshes the user's saved data. It starts a server fetch and finishes
     * without waiting; a failed fetch is only printed.
     */
    private void onLoginSuccess() {
        // The trimmed email is saved, so the next prefill has no surrounding spaces.
        session.saveUserEmail(emailInput.getText().toString().trim());
        AddressRepository.refresh();

        //refresh the user from server
        if (ParseUser.getCurrentUser() != null) {
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            });
        }

        finish();
    }

    /**
     * Stops at the first failed check, in this order: empty email, email format, empty password,
     * each with its own dialog. Only the format failure moves focus back to the email field. A
     * value of only spaces counts as empty because every check trims first.
     */
    private boolean validateInputs() {

        if (emailInput.getText().toString().trim().length() == 0) {
            LocationSearchDialog.showMessageDialog(context, "Please enter username", false);
            return false;

        }
        EmailValidator validator = new EmailValidator();
        if (!validator.isValid(emailInput.getText().toString().trim())) {
            LocationSearchDialog.showMessageDialog(context, getResources().getString(R.string.error_invalid_email), false);
            emailInput.requestFocus();
            return false;
        }

        if (passwordInput.getText().toString().trim().length() == 0) {
            LocationSearchDialog.showMessageDialog(context, "Please enter Password", false);
            return false;

        }

        // Reached only when all three checks pass.
        return true;
    }

}
