/*
 * Asks the activity's ConnectivityManager for the active network on every call, so the answer
 * reflects the moment of the check.
 */
package app.order;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a network connection. */
public class NetworkChecker {
    private final Activity activity;

    public NetworkChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as not connected.
        return network != null && network.isConnected();
    }
}
