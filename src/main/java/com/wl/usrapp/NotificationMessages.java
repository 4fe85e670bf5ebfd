/*
 * Shows the notifications screen by inflating notifications_view into the shared activity_main
 * stub, with the toolbar, a drawer list tagged "Messages" and a back-arrow nav icon.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

public class NotificationMessages extends BaseActivity {

    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setImageResource(R.drawable.back_arrow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // activity is assigned here, after super.onCreate, so code that runs before this line sees
        // its earlier value.
        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setupToolbar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.my_list_container);
        stub.setLayoutResource(R.layout.notifications_view);
        stub.inflate();

        ListView menuList = findViewById(R.id.drawer_list);
        setupNavList(menuList, "Messages");
    }
}
