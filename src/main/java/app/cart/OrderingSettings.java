/*
 * Reads ordering settings from the app's resources on every call, and keeps the one value that
 * comes from the server: the business-wide menu. loadOverrideMenu fills a fresh MenuManager
 * through ApiService.fetchGroupLookup for the whole business. It stores that menu only when the
 * fetch succeeds, so getOverrideMenu returns null until then.
 */
package app.cart;

import android.content.res.Resources;

import com.wl.usrapp.App;
import com.wl.usrapp.R;

import java.util.ArrayList;

import app.callback.Callback;
import app.order.ApiService;

/**
 * App-wide ordering settings: the scheduling window, slot length and lead times, and the
 * business-wide menu that, when enabled, every location shows instead of its own.
 */
public class OrderingSettings {
    /**
     * Null until a load succeeds and never cleared after that, so later loads skip the network.
     */
    private static MenuManager overrideMenu;

    private static Resources res() {
        return App.getInstance().getResources();
    }

    public static boolean isOverrideEnabled() {
        return res().getBoolean(R.bool.menu_override_enabled);
    }

    /** Loads the business-wide menu once; later calls answer at once. */
    public static void loadOverrideMenu(final Callback callback) {
        if (overrideMenu != null) {
            callback.onResult(null, null);
            return;
        }
        final MenuManager result = new MenuManager();
        // A null location id asks for the business's own groups and items. A failed load leaves
        // the field null, so the next call tries again.
        ApiService.fetchGroupLookup(AppManager.getBizId(), null, result, new Callback() {
            @Override
            public void onResult(ArrayList array, String error) {
                if (error == null) {
                    overrideMenu = result;
                }
                callback.onResult(null, error);
            }
        });
    }

    public static MenuManager getOverrideMenu() {
        return overrideMenu;
    }

    public static int getScheduleDays() {
        return res().getInteger(R.integer.schedule_days);
    }

    public static int getSlotMinutes() {
        return res().getInteger(R.integer.slot_minutes);
    }

    public static int getPickUpLeadMinutes() {
        return res().getInteger(R.integer.pickup_lead_minutes);
    }

    public static int getDeliveryLeadMinutes() {
        return res().getInteger(R.integer.delivery_lead_minutes);
    }
}
