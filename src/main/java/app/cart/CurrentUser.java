package app.cart;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseUser;

import org.json.JSONArray;

@ParseClassName("_User")
public class CurrentUser extends ParseUser {

    /**
     * Returns null when no user is signed in or the user has no object id yet. The cast succeeds only when Parse creates
     * users as CurrentUser.
     */
    public static CurrentUser getCurrent() {
        if(ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getObjectId() == null) {
            return null;
        }
        return (CurrentUser) ParseUser.getCurrentUser();
    }

    // Resets the user's ACL when it does not grant public read and write access.
    public static void ensureAcl() {
        // Unlike getCurrent, this accepts a user without an object id. It returns early only when
        // there is no user at all.
        CurrentUser user = (CurrentUser) ParseUser.getCurrentUser();
        if (user == null) {
            return;
        }
        if (user.getACL() == null || !user.getACL().getPublicReadAccess() || !user.getACL().getPublicWriteAccess()) {
            // The user keeps read and write access, and public read and write are added. The save
            // runs in the background and its result is not awaited.
            ParseACL acl = new ParseACL(user);
            acl.setPublicReadAccess(true);
            acl.setPublicWriteAccess(true);
            user.setACL(acl);
            user.saveInBackground();
        }
    }

    public String getCustomerId() {
        return getString("cus_id");
    }

    public JSONArray getDeliveryAddresses() {
        return getJSONArray("deliveryAddress");
    }

    public String getPhoneNumber() {
        return getString("phoneNumber");
    }

    public boolean isTest() {
        // Parse returns false when the key is absent, so users without the field are not test
        // users.
        return getBoolean("isTest");
    }

    public void setDeliveryAddresses(JSONArray deliveryAddresses) {
        put("deliveryAddress", deliveryAddresses);
    }

    public void setPhoneNumber(String phoneNumber) {
        put("phoneNumber", phoneNumber);
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

}
