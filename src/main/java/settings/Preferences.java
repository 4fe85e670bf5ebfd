/*
 * Keeps the push-notification setting in the private "settings" preference file; it reads as true
 * until it is first toggled.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's app settings on this device: whether order notifications are pushed.
 */
public class Preferences {
    private static final String PUSH_ENABLED = "pushEnabled";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean(PUSH_ENABLED, true);
    }

    public static void togglePushEnabled(Context context) {
        // The stored value is the negation of the current one. apply writes it to disk in the
        // background, while later reads see the new value at once.
        prefs(context).edit().putBoolean(PUSH_ENABLED, !isPushEnabled(context)).apply();
    }
}
