/*
 * Keeps the signed-in user's data in static fields shared across the whole process, so every
 * caller sees the same lists and choices. Addresses are rebuilt from the current user's
 * delivery-address JSON by loadAddresses, which refresh and removeAddress both call. logout and
 * clearCache reset the cached data, but not the push token, the order count or a pending social
 * sign-in. Google and Facebook sign-ins both feed one signIn step that copies the provider's email
 * and name onto a new user and saves it. If the save reports that the email is taken, the new user
 * is deleted and the sign-in is parked until connectPendingAccount is called with that account's
 * password. finishSignIn then reloads data and asks for a phone number if the user has none.
 */
package app.cart;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.facebook.ParseFacebookUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import app.callback.Callback;
import auth.SocialLoginListener;
import bolts.Task;
import config.Constants;
import model.Address;
import payment.PaymentCard;
import payment.PaymentMethod;

/**
 * What the app keeps of the signed-in user: saved addresses, fetched past orders, saved cards and
 * the chosen one, the push token, how the user signed in; and the Google and Facebook sign-ins.
 */
public class AddressRepository {
    /**
     * A public, mutable list: loadAddresses clears and refills this same instance, so any caller
     * holding the reference sees the new contents.
     */
    public static List<Address> addresses = new ArrayList<>();
    /** Filled by Order.fetchPastOrders and Order.fetchOrder. */
    public static ArrayList<Order> pastOrders = new ArrayList<>();
    /**
     * Defaults to 10, and clearCache does not reset it.
     */
    private static int orderFetchCount = 10;
    private static String pushToken;
    /**
     * One instance for the process: getPaymentMethod always returns this same object.
     */
    private static final PaymentMethod paymentMethod = new PaymentMethod();
    private static List<PaymentCard> cards = new ArrayList<>();
    private static PaymentCard selectedCard;
    /**
     * signIn sets this to the provider's name, and clearCache puts it back to LOGIN_PARSE.
     */
    private static String loginType = Constants.LOGIN_PARSE;
    private static String avatarUrl;
    /** A social sign-in whose email belongs to an account with a password, until it is joined. */
    private static String pendingProvider;
    /**
     * Only a Google sign-in can fill these fields, because signInWithFacebook passes a null email,
     * and signIn finishes such a login at once.
     */
    private static Map<String, String> pendingAuthData;
    private static String pendingEmail;

    /** Reads the addresses saved on the current user. */
    public static void loadAddresses() {
        // Clearing first keeps repeated loads from duplicating entries. A null array leaves the
        // list empty, because the loop condition checks for it.
        addresses.clear();
        JSONArray saved = CurrentUser.getCurrent().getDeliveryAddresses();
        for (int i = 0; saved != null && i < saved.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null is handed
            // to Address as it is.
            addresses.add(new Address(saved.optJSONObject(i)));
        }
    }

    /** Reloads the user's saved data after a sign-in or on return to the account screen. */
    public static void refresh() {
        // With no signed-in user, the lists keep whatever they already held.
        if (CurrentUser.getCurrent() != null) {
            loadAddresses();
        }
    }

    /** Deletes the saved address at index from the user; callback gets the save's error or null. */
    public static void removeAddress(int index, final Callback callback) {
        CurrentUser user = CurrentUser.getCurrent();
        JSONArray saved = user.getDeliveryAddresses();
        // The array is edited and set back on the user, and the local list is rebuilt before the
        // save finishes. The address therefore disappears at once, and the list is not restored if
        // the save fails.
        saved.remove(index);
        user.setDeliveryAddresses(saved);
        loadAddresses();
        // The result list passed to the callback is always null.
        user.saveInBackground(e -> callback.onResult(null, e == null ? null : e.getMessage()));
    }

    /** How many past orders are asked for. */
    public static int getOrderFetchCount() {
        return orderFetchCount;
    }

    public static void setOrderFetchCount(int count) {
        orderFetchCount = count;
    }

    /** Ends the session (also when the server reports it invalid) and forgets the user's data. */
    public static void logout() {
        ParseUser.logOut();
        clearCache();
    }

    public static void clearCache() {
        addresses.clear();
        pastOrders.clear();
        // A new list is assigned instead of clearing the old one, so a list earlier passed to
        // setCards or returned by getCards keeps its items.
        cards = new ArrayList<>();
        selectedCard = null;
        loginType = Constants.LOGIN_PARSE;
        avatarUrl = null;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    /** The push token, sent with orders as "deviceToken". */
    public static String getDeviceToken() {
        return pushToken;
    }

    public static PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public static List<PaymentCard> getCards() {
        return cards;
    }

    /** The cards of the customer account, as ApiService last read them; a chosen card that is gone is no longer chosen. */
    public static void setCards(List<PaymentCard> customerCards) {
        // The list is kept by reference and must be non-null. Cards are matched by id: a chosen
        // card with id "a" is dropped when no card in the new list has id "a".
        cards = customerCards;
        if (selectedCard != null && cards.stream().noneMatch(card -> card.getId().equals(selectedCard.getId()))) {
            selectedCard = null;
        }
    }

    public static void setSelectedCard(PaymentCard card) {
        selectedCard = card;
    }

    /** The card chosen for paying, or null. */
    public static PaymentCard getSelectedCard() {
        return selectedCard;
    }

    /** Constants.LOGIN_PARSE, "google" or "facebook". */
    public static String getLoginType() {
        return loginType;
    }

    /** The social account's picture, or null. */
    public static String getAvatarUrl() {
        return avatarUrl;
    }

    public static void signInWithGoogle(GoogleSignInAccount account, SocialLoginListener listener) {
        // The avatar is set before the login result is known, so it stays set even if the login
        // fails.
        avatarUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        Map<String, String> authData = new HashMap<>();
        // The same map is used for this login and is kept as pendingAuthData in case the account
        // must be joined later.
        authData.put("id", account.getId());
        authData.put("id_token", account.getIdToken());
        signIn(ParseUser.logInWithInBackground("google", authData), "google", authData, account.getEmail(), account.getDisplayName(), listener);
    }

    public static void signInWithFacebook(Activity activity, SocialLoginListener listener) {
        avatarUrl = null;
        // Asks for the public_profile and email permissions.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, Arrays.asList("public_profile", "email"), (user, e) -> {
            if (e != null) {
                listener.onError(e.getMessage());
            } else {
                // The finished Facebook user is wrapped in a completed Task so it goes through the
                // same continuation as Google. With a null email, signIn skips the email copy.
                signIn(Task.forResult(user), "facebook", null, null, null, listener);
            }
        });
    }

    /**
     * A new social user takes the account's email and name. When that email already has an
     * account, the new user is removed and the sign-in waits to be joined to it.
     */
    private static void signIn(Task<ParseUser> login, final String provider, final Map<String, String> authData,
                               final String email, final String name, final SocialLoginListener listener) {
        login.continueWith(task -> {
            // The continuation runs on the UI thread, so the listener calls made directly here
            // happen there.
            if (task.isFaulted()) {
                listener.onError(task.getError().getMessage());
                return null;
            }
            // The cast requires that the signed-in Parse user be a CurrentUser instance.
            final CurrentUser user = (CurrentUser) task.getResult();
            loginType = provider;
            // A user who already has an email, or a login with no email to copy, goes straight to
            // finishSignIn without a save.
            if (email == null || !TextUtils.isEmpty(user.getEmail())) {
                finishSignIn(user, listener);
                return null;
            }
            user.setEmail(email);
            // An existing name is kept, and the provider's name fills only an empty one.
            if (TextUtils.isEmpty(user.getName())) {
                user.setName(name);
            }
            user.saveInBackground(e -> {
                // The pending fields are set before the delete so that connectPendingAccount can
                // read them. The delete's own error is ignored, and the user is logged out
                // regardless.
                if (e != null && e.getCode() == ParseException.EMAIL_TAKEN) {
                    pendingProvider = provider;
                    pendingAuthData = authData;
                    pendingEmail = email;
                    user.deleteInBackground(deleted -> {
                        ParseUser.logOut();
                        listener.onConnectRequired(email);
                    });
                } else if (e != null) {
                    listener.onError(e.getMessage());
                } else {
                    finishSignIn(user, listener);
                }
            });
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void finishSignIn(CurrentUser user, SocialLoginListener listener) {
        // Reloading before notifying means the addresses are ready when the listener runs.
        refresh();
        if (TextUtils.isEmpty(user.getPhoneNumber())) {
            listener.onPhoneRequired();
        } else {
            listener.onFinished();
        }
    }

    /** The email of the account that a social sign-in waits to join, or null. */
    public static String getPendingEmail() {
        return pendingEmail;
    }

    /** Signs in to the pending email's account with its password and joins the social account to it. */
    public static void connectPendingAccount(String password, final SocialLoginListener listener) {
        // Depends on pendingEmail having been set by signIn. If it is null, the password login
        // goes ahead with a null email.
        ParseUser.logInInBackground(pendingEmail, password, (user, e) -> {
            if (e != null) {
                listener.onError(e.getMessage());
                return;
            }
            // A failed link leaves pendingEmail set, so the call can be retried. On success only
            // pendingEmail is cleared, while pendingProvider and pendingAuthData keep their
            // values.
            user.linkWithInBackground(pendingProvider, pendingAuthData).continueWith(task -> {
                if (task.isFaulted()) {
                    listener.onError(task.getError().getMessage());
                } else {
                    loginType = pendingProvider;
                    pendingEmail = null;
                    finishSignIn((CurrentUser) user, listener);
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        });
    }
}
