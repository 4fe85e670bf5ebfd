/*
 * Wraps each OrderApi request in a Reply, an OkHttp callback that parses the response body as
 * JSON. It then either passes the data to that request's onData or reports the error message.
 * onData runs on OkHttp's callback thread, so parsing and model building happen off the main
 * thread; only finish() posts the final result to the app's Callback, through the shared handler.
 * Every card reply goes through keepCards, which replaces the stored card list. fetchGroupLookup
 * chains two requests so the menu is built from groups first and items second.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.Callback;
import app.cart.AddressRepository;
import app.cart.GroupDetail;
import app.cart.ItemDetail;
import app.cart.LocationDetail;
import app.cart.MenuManager;
import config.Constants;
import okhttp3.Call;
import okhttp3.Response;
import payment.PaymentCard;

/**
 * The web API calls of OrderApi with their replies read: {"data": ...} on success, otherwise
 * {"error": {"message", "code"}}, where code 209 ends the session. Callbacks run on the main
 * looper.
 */
public class ApiService {
    /**
     * One handler on the main looper, shared by every reply, so callbacks can touch views.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The business's locations, handed to the callback as a list of LocationDetail. */
    public static void fetchLocations(String bizId, Callback callback) {
        OrderApi.getLocations(bizId, new Reply(callback) {
            @Override
            void onData(Object data) throws JSONException {
                JSONArray array = (JSONArray) data;
                ArrayList<LocationDetail> locations = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    locations.add(new LocationDetail(array.getJSONObject(i)));
                }
                // The list is handed over whole, in the order the server sent it.
                finish(locations, null);
            }
        });
    }

    /** The customer account of the user: its saved cards go to AddressRepository. */
    public static void fetchAccount(Callback callback) {
        OrderApi.findCustomerData(new Reply(callback) {
            @Override
            void onData(Object data) {
                // The callback gets no data; the result is kept only in AddressRepository.
                keepCards((JSONObject) data);
                finish(null, null);
            }
        });
    }

    /** Adds a card ({number, expMonth, expYear, cvc}) to the user's customer account. */
    public static void addCard(JSONObject contact, Callback callback) {
        OrderApi.createCustomer(contact, new Reply(callback) {
            @Override
            void onData(Object data) {
                keepCards((JSONObject) data);
                finish(null, null);
            }
        });
    }

    /** Removes a saved card from the customer account. */
    public static void deleteCard(String cardId, Callback callback) {
        try {
            OrderApi.deletePaymentMethod(new JSONObject().put("cardId", cardId), new Reply(callback) {
                @Override
                void onData(Object data) {
                    keepCards((JSONObject) data);
                    finish(null, null);
                }
            });
        } catch (JSONException e) {
            // Building the one-field body is the only thing that can fail here, and it fails
            // before any request is made. This error is reported on the calling thread, not posted
            // to the main looper.
            callback.onResult(null, e.getMessage());
        }
    }

    private static void keepCards(JSONObject customer) {
        ArrayList<PaymentCard> cards = new ArrayList<>();
        JSONArray array = customer.optJSONArray("cards");
        // A customer without a cards array gives an empty list, which still replaces the stored
        // cards.
        for (int i = 0; array != null && i < array.length(); i++) {
            cards.add(new PaymentCard(array.optJSONObject(i)));
        }
        AddressRepository.setCards(cards);
    }

    /**
     * Fills target with the groups of bizId (and of locId when it is not null), then with their
     * items, and builds the menu tree.
     */
    public static void fetchGroupLookup(final String bizId, final String locId, final MenuManager target, final Callback callback) {
        OrderApi.getGroupDetails(bizId, locId, new Reply(callback) {
            @Override
            void onData(Object data) throws JSONException {
                JSONArray groups = (JSONArray) data;
                for (int i = 0; i < groups.length(); i++) {
                    target.addGroup(new GroupDetail(groups.getJSONObject(i)));
                }
                // The group tree is built before the item request is sent, so every ItemDetail is
                // created against the finished tree.
                target.buildTree();
                // The second request starts only after the first succeeds. An error in either
                // request reaches the same callback once and ends the chain.
                OrderApi.getItemDetails(bizId, locId, new Reply(callback) {
                    @Override
                    void onData(Object data) throws JSONException {
                        JSONArray items = (JSONArray) data;
                        for (int i = 0; i < items.length(); i++) {
                            target.addItem(new ItemDetail(items.getJSONObject(i), target));
                        }
                        // Sorting and completeDownload run once all items are in, just before the
                        // single success callback.
                        target.sortChildGroups();
                        target.sortGroupItems();
                        target.completeDownload(target.getRootGroups());
                        finish(null, null);
                    }
                });
            }
        });
    }

    /** Reads the reply envelope and hands its data on; errors go to the callback. */
    private abstract static class Reply implements okhttp3.Callback {
        private final Callback callback;

        Reply(Callback callback) {
            this.callback = callback;
        }

        abstract void onData(Object data) throws JSONException;

        /**
         * Every result, success or error, is posted to the main looper rather than called
         * directly.
         */
        void finish(final ArrayList result, final String error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result, error);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                JSONObject json = new JSONObject(response.body().string());
                // An envelope with neither data nor error makes getJSONObject throw, and the catch
                // below turns that into an error result.
                if (json.has("data")) {
                    onData(json.get("data"));
                } else {
                    JSONObject error = json.getJSONObject("error");
                    if (error.optInt("code") == 209) {
                        // Runs before the error is reported, so AddressRepository.logout has
                        // finished by the time the callback sees the message.
                        AddressRepository.logout();
                    }
                    finish(null, error.getString("message"));
                }
            } catch (IOException | JSONException e) {
                // Covers an unreadable body, text that is not JSON, and JSON errors thrown by
                // onData; the exception message becomes the error text.
                finish(null, e.getMessage());
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Transport failures report a fixed message rather than the exception's own.
            finish(null, Constants.NETWORK_ERROR);
        }
    }
}
