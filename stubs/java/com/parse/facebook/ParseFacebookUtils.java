// Stand-in for Parse's Facebook login (com.parse.facebook, not served here). Facebook is a sign-in
// service and is not rebuilt: this signs in a stand-in Facebook account of the device (an id kept
// in its preferences) and logs it in to Parse with the authData {id, access_token} that the
// servers' stand-in auth adapter (stubs/social-auth.js) accepts. A new account gets the stand-in
// profile's email, as Facebook's profile would give it. Only the members the app calls.
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import bolts.Task;

public final class ParseFacebookUtils {
    /**
     * Needs no initialize call first, unlike Parse, which throws IllegalStateException until
     * ParseFacebookUtils.initialize runs; the permissions are ignored and no Facebook screen
     * opens.
     */
    public static Task<ParseUser> logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                                       final LogInCallback callback) {
        SharedPreferences prefs = activity.getSharedPreferences("facebook-stand-in", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).apply();
        }
        Map<String, String> authData = new HashMap<>();
        authData.put("id", id);
        authData.put("access_token", "signin-facebook-" + id);
        final String email = id + "@facebook.example.com";
        Task<ParseUser> login = ParseUser.logInWithInBackground("facebook", authData).onSuccessTask(task -> {
            ParseUser user = task.getResult();
            if (!user.isNew()) {
                return task;
            }
            user.setEmail(email);
            return user.saveInBackground().onSuccess(saved -> user);
        });
        login.continueWith(task -> {
            Exception error = task.getError();
            callback.done(task.getResult(), error == null ? null
                    : error instanceof ParseException ? (ParseException) error : new ParseException(error));
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        return login;
    }

    /** The stand-in opens no Facebook screen, so there is no result to take. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
