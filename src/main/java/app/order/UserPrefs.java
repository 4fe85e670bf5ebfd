package app.order;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {

    private SharedPreferences prefs;
    /**
     * The editors are static, so each new UserPrefs replaces them, and saves go through the most
     * recently created instance's files.
     */
    private static SharedPreferences.Editor editor;

    private SharedPreferences deviceIdPrefs;
    private static SharedPreferences.Editor deviceIdEditor;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences("tcrm", Context.MODE_PRIVATE);
        editor = prefs.edit();

        deviceIdPrefs = context.getSharedPreferences("deviceID", Context.MODE_PRIVATE);
        deviceIdEditor = deviceIdPrefs.edit();
    }

    public String getUserEmail(){
        // Returns an empty string when no email has been saved.
        return prefs.getString("userEmailKey", "");
    }

    public void saveUserEmail(String email){
        editor.putString("userEmailKey", email);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
