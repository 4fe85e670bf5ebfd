/*
 * Shows nothing until AppManager.loadLocations answers. The callback ignores the location list it
 * receives and only looks at whether an error came back.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.cart.AppManager;
import app.order.AppUtils;

/**
 * The launcher: loads the business's locations, then opens the location search. An error is
 * shown with its message.
 */
public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.loadLocations((locations, error) -> {
            if (error != null) {
                AppUtils.buildAlertDialog(this, "Error", error, "Ok").show();
                // On error the launcher stays open behind the alert.
                return;
            }
            startActivity(new Intent(this, SearchLocationActivity.class));
            // Finishing the launcher keeps Back on the search screen from returning to it.
            finish();
        });
    }
}
