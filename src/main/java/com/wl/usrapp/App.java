/*
 * Runs once when the process starts: keeps itself for getInstance, copies the Google API key into
 * Constants and connects Parse with the application id, client key and server URL from string
 * resources.
 */
package com.wl.usrapp;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseObject;

import app.cart.CurrentUser;
import config.Constants;

/**
 * The application: sets Parse and the keys up from the settings (res/values/settings.xml).
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Constants.googleApiKey = getString(R.string.google_api_key);
        // Parse expects subclasses to be registered before initialize, so CurrentUser is
        // registered first.
        ParseObject.registerSubclass(CurrentUser.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }
}
