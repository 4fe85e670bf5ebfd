/*
 * Holds the look values that screens read directly: colours resolved from resources when the class
 * is first used, a list-or-grid mode, and two resource switches. The colour fields are set in
 * static initialisers, so App.getInstance() must already exist when Colors is first touched.
 */
package app.config;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.wl.usrapp.App;
import com.wl.usrapp.FragmentMenuActivity;
import com.wl.usrapp.MenuWithoutFragmentActivity;
import com.wl.usrapp.R;

/**
 * The app's look, from the settings: its colours, the menu screen it opens and how that lists
 * items.
 */
public class Colors {
    public enum ViewMode { List, Grid }

    public static int PRIMARY = ContextCompat.getColor(App.getInstance(), R.color.colorPrimary);
    public static int secondaryColor = ContextCompat.getColor(App.getInstance(), R.color.colorAccent);
    /**
     * Mutable, and starts as List; nothing here reads it from the settings.
     */
    public static ViewMode viewMode = ViewMode.List;

    /** Compact item screens leave the quantity row out. */
    public static boolean isCompact() {
        return App.getInstance().getResources().getBoolean(R.bool.compact_item_screen);
    }

    /** The menu screen: a tab per section, or one list. */
    public static Intent createIntent(Activity activity) {
        boolean tabs = activity.getResources().getBoolean(R.bool.menu_with_tabs);
        return new Intent(activity, tabs ? FragmentMenuActivity.class : MenuWithoutFragmentActivity.class);
    }
}
