/*
 * Gives every screen a shared shell. onCreate sets activity_base, and the overridden
 * setContentView binds the header views whenever the layout holds R.id.header_bar, so a screen
 * with its own layout gets its header bound again. Screens then call setTitles, setActionText,
 * setNavMode and setupNavList, and override the empty hooks for header setup, content ready,
 * select mode and clicks. The nav button opens the drawer when setupNavList found one and
 * otherwise finishes the screen, acting as back.
 */
package com.wl.usrapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wl.pastorder.PastOrderActivity;

import app.cart.AppManager;

/**
 * The screens' shell: a header (nav icon, title and subtitle, one action view), one content
 * container (R.id.mainLayout) and, on screens that set it up, the nav drawer. Screens that set a
 * layout of their own include the same header in it.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /** In Edit mode the header action reads Edit/Cancel and toggles the select mode. */
    public enum NavMode { None, Edit }

    /** The drawer's entries: label, screen tag and the screen it opens. */
    private static final String[] NAV_LABELS = {"Home", "My Account", "Messages", "Search Location", "Past Orders"};
    /**
     * NAV_LABELS, NAV_TAGS and NAV_SCREENS are parallel: one list position picks the same entry in
     * all three.
     */
    private static final String[] NAV_TAGS = {"MainActivity", "MyAccount", "Messages", "SearchLocation", "PastOrder"};
    private static final Class<?>[] NAV_SCREENS = {MainActivity.class, MyAccountActivity.class,
            NotificationMessages.class, SearchLocationActivity.class, PastOrderActivity.class};

    protected Activity activity;
    protected Context context;
    protected View headerLayout;
    protected ImageView navButton;
    protected TextView actionButton;
    protected TextView titleText;
    protected TextView subtitleText;
    protected FloatingActionButton fab;
    private DrawerLayout drawer;
    private ListView navList;
    /**
     * True while the header action reads Cancel; reset to false whenever Edit mode is set.
     */
    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // This goes through the override below, so the header is bound, and setupHeader runs,
        // before anything the subclass's onCreate assigns.
        setContentView(R.layout.activity_base);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        fab = findViewById(R.id.base_fab);
        // the floating button's click reaches the screen's onClick
        fab.setOnClickListener(this);
    }

    /** The header shows its own title views, so the toolbar's title is turned off. */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // getSupportActionBar is non-null right after a toolbar was set.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // A layout without the header leaves the header fields as they were.
        if (findViewById(R.id.header_bar) != null) {
            bindHeader();
        }
    }

    private void bindHeader() {
        headerLayout = findViewById(R.id.header_bar);
        navButton = findViewById(R.id.nav_button);
        titleText = findViewById(R.id.header_title);
        subtitleText = findViewById(R.id.header_subtitle);
        actionButton = findViewById(R.id.action_button);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // drawer is set only by setupNavList, and only when the list's parent is a
                // DrawerLayout.
                if (drawer != null) {
                    drawer.openDrawer(navList);
                } else {
                    finish();
                }
            }
        });
        setupHeader();
    }

    /** Hook: the header views are bound; screens set their icons here. */
    protected void setupHeader() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the whole onCreate chain, so the hook sees every view the
        // subclass bound.
        onContentReady();
    }

    /** Hook: onCreate has finished. */
    protected void onContentReady() {
    }

    /** Makes the toolbar of the screen's own layout the action bar (setContentView bound its header). */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void setTitles(String title, String subtitle) {
        titleText.setText(title);
        subtitleText.setText(subtitle);
        // A null or empty subtitle hides the line instead of leaving a blank gap.
        subtitleText.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Fills the nav drawer; screenTag names the screen that is showing, which the drawer does not reopen. */
    public void setupNavList(ListView listView, final String screenTag) {
        navList = listView;
        // The drawer is found only when the ListView is a direct child of the DrawerLayout;
        // otherwise items still navigate, but nothing opens or closes.
        drawer = listView.getParent() instanceof DrawerLayout ? (DrawerLayout) listView.getParent() : null;
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, NAV_LABELS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (drawer != null) {
                    drawer.closeDrawer(navList);
                }
                // Tapping the entry for the screen that is showing only closes the drawer. For
                // example, on a screen tagged "PastOrder", position 4 matches and nothing starts.
                if (!NAV_TAGS[position].equals(screenTag)) {
                    // Home needs a location: until one is chosen it opens the location search
                    boolean noLocation = position == 0 && AppManager.getCurrentLocation() == null;
                    startActivity(new Intent(activity, noLocation ? SearchLocationActivity.class : NAV_SCREENS[position]));
                }
            }
        });
    }

    public void setNavMode(NavMode mode) {
        // NavMode.None changes nothing; only Edit sets the action to toggleSelectMode, replacing
        // any earlier click listener.
        if (mode == NavMode.Edit) {
            selectMode = false;
            setActionText(getString(R.string.action_edit));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelectMode();
                }
            });
        }
    }

    /** Swaps the header action between Edit and Cancel and turns the select mode on or off. */
    protected void toggleSelectMode() {
        // Each tap flips the mode, so the first tap after setNavMode(Edit) turns it on.
        selectMode = !selectMode;
        actionButton.setText(selectMode ? R.string.cancel : R.string.action_edit);
        if (selectMode) {
            onSelectModeOn();
        } else {
            onSelectModeOff();
        }
    }

    /** Hook: the select mode was turned on. */
    public void onSelectModeOn() {
    }

    /** Hook: the select mode was turned off. */
    public void onSelectModeOff() {
    }

    public void setActionText(String text) {
        actionButton.setText(text);
        // Setting text always shows the action, even after setActionVisible(false).
        actionButton.setVisibility(View.VISIBLE);
    }

    public void setActionVisible(boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackVisible(boolean visible) {
        navButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFabVisible(boolean visible) {
        fab.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getToolbarHeight() {
        // Reads the height declared in the layout params, not the measured one.
        return headerLayout.getLayoutParams().height;
    }

    /**
     * Receives clicks from the floating button and, on screens that register it, the action
     * button; the base does nothing with them.
     */
    @Override
    public void onClick(View view) {
    }
}
