/*
 * Drives the sign-in, sign-up, password-reset and phone screens under Robolectric against the
 * servers. Each test builds an activity with buildActivity().setup(), types into its fields and
 * clicks its buttons. It then reads the outcome from the latest dialog through lastMessage, from
 * the next started activity through follow, or from the Parse current user. Checks made in the app
 * answer at once, while server answers are awaited. @After signs out and sets billing back to
 * refusing.
 */
package com.wl.usrapp;

import static app.order.Servers.await;
import static com.wl.usrapp.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.UUID;

import app.cart.AddressRepository;
import app.cart.CurrentUser;
import app.order.Servers;
import app.order.UserPrefs;

/** Sign-in by email, Google and Facebook, sign-up, password reset, phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @After
    public void signOut() throws Exception {
        AddressRepository.logout();
        Servers.setBillingPays(false);
    }

    /** The message of the latest dialog, alert or the app's message dialog. */
    static String lastMessage() {
        // Idles the main looper first so a dialog posted there is already shown. Standard alerts
        // keep their text in android.R.id.message and the app's dialog in R.id.dialog_message; if
        // neither exists the result is empty.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        if (message == null) {
            message = dialog.findViewById(R.id.dialog_message);
        }
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Fills the email and password fields and clicks the email login button.
     */
    static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailInput)).setText(email);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.email_login_button).performClick();
    }

    @Test
    public void anEmailLoginIsCheckedSignsInAndIsRemembered() throws Exception {
        CurrentUser user = Servers.signUp();
        String email = user.getEmail();
        // signUp leaves the new user signed in, so the user is signed out before the login screen
        // opens.
        AddressRepository.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The empty and malformed usernames are refused without a server call and can be asserted
        // at once; the wrong password needs the server's answer and is awaited.
        signIn(login, "", "x");
        assertEquals("Please enter username", lastMessage());
        signIn(login, "not-an-email", "x");
        assertEquals(login.getString(R.string.error_invalid_email), lastMessage());
        signIn(login, email, "wrong");
        await(() -> lastMessage().equals("Invalid username/password."));
        signIn(login, email, "secret1");
        // The login screen finishing marks a successful sign-in; the email is then kept in
        // UserPrefs.
        await(login::isFinishing);
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        assertEquals(email, new UserPrefs(login).getUserEmail());
    }

    @Test
    public void aFacebookSignInAsksForThePhoneAndAGoogleSignInJoinsTheAccountOfItsEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Facebook button leads to ProvidePhoneNumber with the login type set to facebook; the
        // name is checked before the phone.
        login.findViewById(R.id.loginButton).performClick();
        ProvidePhoneNumber phone = follow(login, ProvidePhoneNumber.class);
        assertEquals("facebook", AddressRepository.getLoginType());
        phone.findViewById(R.id.action_button).performClick();
        assertEquals("Please enter name", lastMessage());
        ((EditText) phone.findViewById(R.id.text_name)).setText("Fay");
        ((EditText) phone.findViewById(R.id.text_phone)).setText("217-555-0123");
        phone.findViewById(R.id.action_button).performClick();
        await(() -> lastMessage().equals("User detail updated."));
        // The phone number is kept as typed, dashes included.
        assertEquals("217-555-0123", CurrentUser.getCurrent().getPhoneNumber());
        AddressRepository.logout();

        CurrentUser existing = Servers.signUp();
        AddressRepository.logout();
        LoginActivity google = Robolectric.buildActivity(LoginActivity.class).setup().get();
        google.findViewById(R.id.google_login_button).performClick();
        // The Google button starts an activity for a result; the test checks that the intent
        // resolves and that it is also the next started activity.
        Intent request = shadowOf(google).getNextStartedActivityForResult().intent;
        assertNotNull(google.getPackageManager().resolveActivity(request, 0));
        assertEquals(request, shadowOf(google).getNextStartedActivity());
        String id = "g" + UUID.randomUUID().toString().substring(0, 8);
        // An account carrying the email of an existing user is built and fed back as a successful
        // result.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "signin-google-" + id, existing.getEmail(), "Ann Lee", "Ann", "Lee",
                Uri.parse("http://127.0.0.1:1337/ann.png"), 0L, id, new HashSet<>());
        shadowOf(google).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // Because the email already has an account, nobody is signed in until that account's
        // password is entered here. Afterwards the existing user is current and linked to google,
        // and the avatar comes from the account's photo.
        ConnectSocialAccountActivity connect = follow(google, ConnectSocialAccountActivity.class);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(existing.getEmail(), ((TextView) connect.findViewById(R.id.text_email)).getText().toString());
        ((EditText) connect.findViewById(R.id.passwordInput)).setText("secret1");
        connect.findViewById(R.id.action_button).performClick();
        await(connect::isFinishing);
        assertEquals(existing.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        assertTrue(ParseUser.getCurrentUser().isLinked("google"));
        assertEquals("http://127.0.0.1:1337/ann.png", AddressRepository.getAvatarUrl());
    }

    @Test
    public void aNewAccountIsSignedUpFromTheLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link on the login screen opens SignUpActivity. The password ends with a space, and
        // the missing phone is refused before anything is sent.
        login.findViewById(R.id.create_acc_txt).performClick();
        SignUpActivity signUp = follow(login, SignUpActivity.class);
        String email = "n" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        ((EditText) signUp.findViewById(R.id.text_name)).setText("Ned");
        ((EditText) signUp.findViewById(R.id.text_email)).setText(email);
        ((EditText) signUp.findViewById(R.id.passwordInput)).setText("Maple77 ");
        signUp.findViewById(R.id.action_button).performClick();
        assertEquals("please enter mobile number", lastMessage());
        ((EditText) signUp.findViewById(R.id.text_phone)).setText("2175550100");
        signUp.findViewById(R.id.action_button).performClick();
        await(signUp::isFinishing);
        assertEquals(email, CurrentUser.getCurrent().getEmail());
        assertEquals("Ned", CurrentUser.getCurrent().getName());

        // the login trims the password, so the account keeps it trimmed
        AddressRepository.logout();
        // Logging in with the password without its trailing space works against the server.
        assertEquals(email, ParseUser.logIn(email, "Maple77").getEmail());
    }

    @Test
    public void aPasswordResetMailIsSentAndAnEmptyFieldIsRefused() throws Exception {
        CurrentUser user = Servers.signUp();
        AddressRepository.logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPasswordText).performClick();
        // The reset screen replaces the login screen, which finishes.
        ForgetPasswordActivity forgot = follow(login, ForgetPasswordActivity.class);
        assertTrue(login.isFinishing());

        // An empty field is refused at once. With an email entered, the success message is
        // awaited, and the mail log, read relative to the working directory, must name that email.
        forgot.findViewById(R.id.action_button).performClick();
        assertEquals("Please enter email id", lastMessage());
        ((EditText) forgot.findViewById(R.id.resetEmailInput)).setText(user.getEmail());
        forgot.findViewById(R.id.action_button).performClick();
        await(() -> lastMessage().equals(forgot.getString(R.string.password_reset_by_email)));
        String mails = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/run/mail.log")));
        assertTrue(mails.contains(user.getEmail()));
    }

    @Test
    public void savingThePhoneWithAnInvalidSessionSignsOut() throws Exception {
        CurrentUser user = Servers.signUp();
        // The server ends the session while the client keeps the token. Saving the phone then
        // fails, the user is signed out, and the message names the invalid token.
        Servers.post("/parse/logout", "{}", user.getSessionToken());
        ProvidePhoneNumber phone = Robolectric.buildActivity(ProvidePhoneNumber.class).setup().get();
        ((EditText) phone.findViewById(R.id.text_phone)).setText("2175550111");
        phone.findViewById(R.id.action_button).performClick();
        await(() -> ParseUser.getCurrentUser() == null);
        assertTrue(lastMessage().contains("Invalid session token"));
    }
}
