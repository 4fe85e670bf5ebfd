/*
 * Shows the signed-in user's past orders in a list with an all-orders tab and a favorites tab, or
 * a single order when an "orderId" extra is supplied. Each onResume reads the intent extras and
 * then either prompts for login or calls loadOrders. loadOrders reads its results from the shared
 * AddressRepository.pastOrders, and the tab methods bind that list, or a favorites-only copy, into
 * the orders field behind the adapter. Toggling a favorite records the row position in
 * pendingPosition so the callback can redraw that row. Reordering checks the order's location and
 * the cart contents before loading the order into Cart and opening CartActivity.
 */
package com.wl.pastorder;

import app.cart.AddressRepository;
import app.cart.AppManager;
import app.cart.Cart;
import app.cart.LocationDetail;
import app.cart.Order;
import app.order.AppUtils;
import app.order.LocationSearchDialog;
import app.order.NetworkChecker;
import app.order.OrderApi;
import app.order.UserPrefs;

import app.config.Colors;
import config.Constants;
import app.callback.Callback;
import app.dialogs.ProgressDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wl.usrapp.BaseActivity;
import com.wl.usrapp.CartActivity;
import com.wl.usrapp.LoginActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

public class PastOrderActivity extends BaseActivity {
    /**
     * The list currently bound to the adapter: either AddressRepository.pastOrders itself or its
     * favorites-only filter, so adapter positions index into whichever one was last assigned.
     */
    ArrayList orders;
    ListView listView;
    TextView allOrdersTab;
    TextView favoritesTab;
    /**
     * Adapter position of the order whose favorite toggle is in flight; -1 means none has been
     * made yet, and updateFavoriteIcon then does nothing.
     */
    int pendingPosition = -1;
    /**
     * Remembers the active tab so that a reload or a favorite change redraws the same tab instead
     * of switching back to all orders.
     */
    Boolean showingAllOrders = true;
    OrderListAdapter adapter;
    LinearLayout emptyView;
    TextView emptyText;
    LinearLayout orderListContainer;
    ProgressDialog progressDialog;
    /**
     * When non-null, loadOrders fetches only this order, and updateFavoriteIcon changes only the
     * icon without re-rendering the list.
     */
    private String orderId;
    /**
     * Becomes true when the extras contain the key, whatever value it holds; readIntentExtras only
     * ever sets it to true.
     */
    private boolean hasOrderNotification;
    UserPrefs userPrefs;

    private void navigateToLogin() {
        Intent intent = new Intent(PastOrderActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Handles a pull-to-refresh: when online, it raises the stored fetch count by 10 (for example
     * from 10 to 20) and then loads or sends the user to login; when offline, it only shows a
     * message and leaves the count unchanged.
     */
    private void refreshOrders() {
        NetworkChecker networkChecker = new NetworkChecker(this.activity);
        boolean isConnected = networkChecker.isConnected();
        if (isConnected) {
            int fetchCount = AddressRepository.getOrderFetchCount();
            // The count is raised before the login check, so a pull while logged out still
            // increases it.
            AddressRepository.setOrderFetchCount(fetchCount + 10);
            if (OrderApi.isNotLoggedIn()) {
                navigateToLogin();
            } else {
                loadOrders();
            }
        } else {
            LocationSearchDialog.showMessageDialog(this.activity, this.getResources().getString(R.string.not_network_connected), false);
        }
    }

    /**
     * Whenever a bundle exists, orderId is overwritten with getString, which returns null if the
     * key is missing; with no bundle, the values from an earlier intent are kept.
     */
    private void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("orderId");
            if (bundle.containsKey("isOrderNotification")) {
                hasOrderNotification = true;
            }
        }
    }

    /**
     * The action container is visible only in single-order mode and only when the activity was not
     * opened from an order notification.
     */
    private void showOrderActions() {
        LinearLayout orderActionsContainer = findViewById(R.id.order_actions_container);
        int visibility = this.orderId != null && !hasOrderNotification ? View.VISIBLE : View.GONE;
        orderActionsContainer.setVisibility(visibility);
    }

    /**
     * Both branches ignore the list handed to the callback and read AddressRepository.pastOrders
     * instead, so the list shown always comes from that shared store.
     */
    public void loadOrders() {
        // Each load dismisses its own dialog, so a load started while another runs leaves none up.
        final ProgressDialog progressDialog = ProgressDialog.show(this.activity, "", false, false, null);
        if (this.orderId != null) {
            Order.fetchOrder(orderId, new Callback() {
                @Override
                public void onResult(ArrayList list, String error) {
                    progressDialog.dismiss();
                    if (error != null) {
                        AppUtils.buildAlertDialog(activity, "Error!", error, "Ok").show();
                        return;
                    }
                    // Errors are checked first; an empty result only shows an alert and leaves the
                    // list that is already displayed untouched.
                    if (AddressRepository.pastOrders.isEmpty()) {
                        AppUtils.buildAlertDialog(activity, "", "No order found!", "Ok").show();
                    } else {
                        // In single-order mode the result is bound directly, with no tab
                        // filtering, and orderListContainer is hidden.
                        orders = AddressRepository.pastOrders;
                        if (!hasOrderNotification) {
                            showOrderActions();
                        }
                        orderListContainer.setVisibility(View.GONE);
                        populateList();
                    }
                }
            });
        } else {
            Order.fetchPastOrders(new Callback() {
                @Override
                public void onResult(ArrayList list, String error) {
                    progressDialog.dismiss();
                    if (error != null) {
                        AppUtils.buildAlertDialog(activity, "Error!", error, "Ok").show();
                        return;
                    }
                    if (AddressRepository.pastOrders.isEmpty()) {
                        AppUtils.buildAlertDialog(activity, "", "No order found!", "Ok").show();
                    } else {
                        // Reapplying the current tab keeps the user's selection across a reload.
                        if (showingAllOrders) {
                            showAllOrders();
                        } else {
                            showFavorites();
                        }
                    }
                }
            });
        }

    }

    /**
     * Must run after setContentView; both tabs send their clicks to this activity's onClick.
     */
    void initViews() {
        listView = (ListView) findViewById(R.id.order_listview);
        allOrdersTab = (TextView) findViewById(R.id.all_orders_tab);
        allOrdersTab.setOnClickListener(this);
        favoritesTab = (TextView) findViewById(R.id.favorites_tab);
        favoritesTab.setOnClickListener(this);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        emptyText = (TextView) findViewById(R.id.empty_text);
        orderListContainer = (LinearLayout) findViewById(R.id.order_list_container);
        orderListContainer.setBackgroundColor(Colors.PRIMARY);
        final SwipeRefreshLayout container = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        container.setVisibility(View.VISIBLE);
        container.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders();
                // The swipe spinner is stopped as soon as refreshOrders returns, without waiting
                // for the asynchronous fetch; any progress is shown by the dialog from loadOrders.
                container.setRefreshing(false);
            }
        });
    }

    /**
     * Logged-out users are sent to login without any request. Otherwise the position is stored
     * before the request starts so that updateFavoriteIcon can find the row when the callback
     * runs.
     */
    void toggleFavorite(final Order order, int position) {
        if (OrderApi.isNotLoggedIn()) {
            navigateToLogin();
        } else {
            pendingPosition = position;
            progressDialog = ProgressDialog.show(this.activity, "", false, false, null);
            order.toggleFavorite(new Callback() {
                @Override
                public void onResult(ArrayList list, String error) {
                    progressDialog.dismiss();
                    if (error != null) {
                        AppUtils.buildAlertDialog(activity, "Error!", error, "Ok").show();
                        return;
                    }
                    // On success, only the row at pendingPosition is redrawn, plus a re-render of
                    // the tab when not in single-order mode.
                    updateFavoriteIcon();
                }
            });
        }
    }

    /**
     * The scheduled time is cleared before loading so the reorder does not carry the old order's
     * schedule. loadOrder must return a non-null string: a non-empty one is shown as a message and
     * the cart still opens after Ok, while an empty one opens the cart directly.
     */
    void addOrderToCart(Order order) {
        order.setScheduledAt(null);
        String errorText = Cart.getInstance().loadOrder(order);
        if (!errorText.isEmpty()) {
            new AlertDialog.Builder(this).setTitle("").setMessage(errorText).setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(PastOrderActivity.this, com.wl.usrapp.CartActivity.class);
                            startActivity(intent);
                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent(this, com.wl.usrapp.CartActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Reached when the order's location differs from the current one. If the location is unknown,
     * only a message appears and Ok opens the cart without adding the order. Otherwise the user
     * confirms, and the current location is switched before the order is added.
     */
    void checkLocationAndAdd(final Order order) {
        final LocationDetail location = AppManager.findLocation(order.getLocationId());
        if (location == null) {
            new AlertDialog.Builder(this).setTitle("").setMessage(Constants.locationNotFoundMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(PastOrderActivity.this, com.wl.usrapp.CartActivity.class);
                    startActivity(intent);
                }
            }).show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            String orderLocationText = AppUtils.formatAddress(location);
            String currentLocationText = AppUtils.formatAddress(AppManager.getCurrentLocation());
            String msg = "This order location: " + orderLocationText + "\n\n is different than your current set location:\n\n" +
                    currentLocationText + ".\n\nDo you want to continue?";

            alert.setTitle("Order location different than current set location!").setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppManager.setCurrentLocation(location, new Callback() {
                                @Override
                                public void onResult(ArrayList list, final String error) {
                                    // The result is posted to the main looper so the alert and the
                                    // cart steps run on the UI thread, whichever thread the
                                    // callback arrives on.
                                    new Handler(Looper.getMainLooper()).post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (error != null) {
                                                    AppUtils.buildAlertDialog(PastOrderActivity.this, "Error", error, "Ok").show();
                                                } else {
                                                    addOrderToCart(order);
                                                }
                                            }
                                        });
                                }
                            });
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        }
    }

    /**
     * Requires a non-null current location. If it matches the order's location and the cart holds
     * items, the user must confirm clearing them; for example, 3 items gives "3 items from the
     * cart will be cleared." Cancel leaves the cart as it was.
     */
    void addOrderWithCartCheck(final Order order) {
        if (!AppManager.getCurrentLocation().getObjectId().equals(order.getLocationId())) {
            checkLocationAndAdd(order);
        } else {
            int itemCount = Cart.getInstance().getItemCount();
            if (itemCount > 0) {
                String msg = itemCount + " items from the cart will be cleared. \n\nDo you want to continue?";
                new AlertDialog.Builder(this).setTitle("Cart Not Empty!").setMessage(msg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Cart.getInstance().clearCart();
                                addOrderToCart(order);
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            } else {
                addOrderToCart(order);
            }
        }
    }

    /**
     * Builds a new adapter over the current orders field each time, so the list always reflects
     * the last assignment to orders.
     */
    void populateList() {
        adapter = new OrderListAdapter(this.activity, true, orders);
        listView.setAdapter(adapter);
    }

    void showFavorites() {
        // Like showAllOrders, this starts from the full list, so a reload filters the new orders.
        orders = AddressRepository.pastOrders;
        // With no past orders at all, the tab colours and showingAllOrders are left as they were
        // and only the empty view is shown.
        if (orders != null && orders.size() > 0) {
            showingAllOrders = false;
            favoritesTab.setBackgroundColor(Colors.PRIMARY);
            favoritesTab.setTextColor(Color.WHITE);
            allOrdersTab.setBackgroundColor(Color.WHITE);
            allOrdersTab.setTextColor(Colors.PRIMARY);
            // The filtered list replaces orders, so positions used by updateFavoriteIcon index
            // into the favorites list; showAllOrders restores the full list from
            // AddressRepository.pastOrders.
            orders = Order.filterFavorites(orders);
            if (orders.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                // The empty favorites list is still bound below, so no stale rows remain behind
                // the empty view.
                showEmptyState();
            }
            populateList();
        } else {
            showEmptyState();
        }
    }

    /**
     * The text always refers to favorites, even when it is reached because there are no orders at
     * all.
     */
    void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText("You have no favorite order.");
    }

    /**
     * The two ids are distinct, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_orders_tab) {
            showAllOrders();
        }
        if (v.getId() == R.id.favorites_tab) {
            showFavorites();
        }
    }

    /**
     * setContentView must precede every findViewById. activity is assigned before initViews
     * because the refresh path and the dialogs use it. The stub is inflated before the navigation
     * list is looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPrefs = new UserPrefs(getApplicationContext());
        setContentView(R.layout.activity_past_order);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ViewStub stub = (ViewStub) findViewById(R.id.navigation);
        stub.setLayoutResource(R.layout.actionbar_past_order);
        stub.inflate();
        setupNavList((ListView) findViewById(2131296759), "PastOrder");
        setBackVisible(false);
        setNavMode(BaseActivity.NavMode.None);
        initViews();
    }

    /**
     * Only the stored intent is replaced; the next onResume reads the new extras through
     * readIntentExtras and reloads.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
        }
    }

    /**
     * Runs on every resume, so returning from login or from the cart fetches the orders again.
     * When logged out, CANCEL only closes the prompt and nothing is loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        readIntentExtras();
        if (OrderApi.isNotLoggedIn()) {
            new AlertDialog.Builder(this).setTitle("Alert!").setMessage("Please login to see your orders").setPositiveButton("SIGN IN",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateToLogin();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        } else {
            loadOrders();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * With no past orders, only the list container is hidden; the tab state and the empty view are
     * not changed.
     */
    void showAllOrders() {
        orders = AddressRepository.pastOrders;
        if (orders != null && orders.size() > 0) {
            showingAllOrders = true;
            allOrdersTab.setBackgroundColor(Colors.PRIMARY);
            allOrdersTab.setTextColor(Color.WHITE);
            favoritesTab.setBackgroundColor(Color.WHITE);
            favoritesTab.setTextColor(Colors.PRIMARY);
            emptyView.setVisibility(View.GONE);
            orderListContainer.setVisibility(View.VISIBLE);
            populateList();
        } else {
            orderListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the adapter position to a child index among the visible rows; for example, pending
     * position 12 with first visible 9 gives child 3. A row scrolled off-screen has no child, so
     * it is skipped and shows its new state the next time the list is rebuilt.
     */
    void updateFavoriteIcon() {
        if (pendingPosition == -1) {
            return;
        }
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int viewIndex = pendingPosition - firstVisibleIndex;
        View cellView = listView.getChildAt(viewIndex);
        if (cellView == null) {
            return;
        } else {
            ImageView favoriteIcon = cellView.findViewById(R.id.favorite_icon);
            // pendingPosition indexes the same orders list the adapter was built from, so it must
            // have been recorded against the list that is still bound.
            Order order = (Order) orders.get(pendingPosition);
            favoriteIcon.setImageResource(order.getFavoriteIconRes());
            // In list mode the active tab is re-rendered, so an order that is no longer a favorite
            // drops out of the favorites tab.
            if (orderId == null) {
                if (this.showingAllOrders) {
                    showAllOrders();
                } else {
                    showFavorites();
                }
            }
        }
    }
}
