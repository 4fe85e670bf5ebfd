/*
 * Shows the account settings screen: a fixed list of rows from menuItems plus a sign-in or
 * sign-out button. onCreate fills the shared layout's stub with activity_my_account and sets up
 * the drawer and list. onResume refetches the account and addresses when a user exists, and always
 * refreshes the button. The account fetch answers through a callback, which is reposted to the
 * main looper before it touches the dialog or adapter. The button's text doubles as state:
 * handleSignClick chooses what to do by reading the label that updateSignButton set.
 */
package com.wl.usrapp;

import app.cart.AddressRepository;
import app.cart.CurrentUser;
import app.checkout.AccountListAdapter;
import app.order.ApiService;
import app.order.AppUtils;

import app.callback.Callback;
import app.config.Colors;
import config.Constants;
import app.dialogs.ProgressDialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyAccountActivity extends BaseActivity {

    Context context;
    Button signButton;

    ListView accountList;
    AccountListAdapter adapter;

    /**
     * The click handler finds rows by indexOf, so reordering this array is fine. PUSH_NOTIFICATIONS
     * and ADDRESSES have no click action.
     */
    private String[] menuItems = {
            Constants.PROFILE,
            Constants.PUSH_NOTIFICATIONS,
            Constants.ADDRESSES,
            Constants.PAYMENT_CARDS,
            Constants.TERMS_OF_SERVICE,
            Constants.PRIVACY_POLICY,
    };

    /**
     * Bound to the main looper so that work posted from the fetchAccount callback runs on the UI
     * thread, whatever thread the callback arrives on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns early, with no dialog, when there is no session token.
     */
    private void loadAccount() {
        if (CurrentUser.getCurrent().getSessionToken() == null) return;

        final ProgressDialog progressDialog = ProgressDialog.show(context, "", false, false, null);
        ApiService.fetchAccount(new Callback() {
            @Override
            public void onResult(ArrayList dataList, final String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (error != null) {
                            AppUtils.buildAlertDialog(context, "Error!", error, "Ok").show();
                        }
                        adapter.notifyDataSetChanged();
                        updateSignButton();
                    }
                });
            }
        });
    }

    private void setupList() {
        signButton = (Button) findViewById(R.id.login_button);
        signButton.setOnClickListener(this);
        signButton.setBackgroundColor(Colors.PRIMARY);

        accountList = (ListView) findViewById(R.id.account_list);

        // A fixed-size List view over menuItems; the same list is given to the adapter and
        // searched in the click handler.
        final List<String> items = Arrays.asList(menuItems);
        adapter = new AccountListAdapter(context, items);
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click looks up the index of every constant it handles, so a row whose
                // constant has no match does nothing.
                if (position == items.indexOf(Constants.PROFILE)) {
                    openEditProfile();
                } else if (position == items.indexOf(Constants.PAYMENT_CARDS)) {
                    openPaymentCards();
                } else if (position == items.indexOf(Constants.TERMS_OF_SERVICE)) {
                    openTerms();
                } else if (position == items.indexOf(Constants.PRIVACY_POLICY)) {
                    openPrivacy();
                }
            }
        });
    }

    @Override
    public void onSelectModeOff() {
        // false turns the rows' select mode off; onSelectModeOn passes true.
        List<String> items = Arrays.asList(menuItems);
        adapter.setData(false, items);
    }

    @Override
    public void onSelectModeOn() {
        List<String> items = Arrays.asList(menuItems);
        adapter.setData(true, items);
    }

    /**
     * The label comes only from whether a current user exists. The list is then refreshed so its
     * rows can reflect the sign-in state.
     */
    public void updateSignButton() {
        if (CurrentUser.getCurrent() == null) {
            signButton.setText("SIGN IN");
        } else {
            signButton.setText("SIGN OUT");
        }
        adapter.notifyDataSetChanged();
    }

    /** AddressListAdapter removed an address. */
    public void onAddressesChanged() {
        adapter.notifyDataSetChanged();
    }

    /** PaymentCardAdapter: a card row was tapped. */
    public void onPaymentCardClicked() {
        openPaymentCards();
    }

    /** PaymentCardAdapter deleted a card. */
    public void onCardDeleted() {
        adapter.notifyDataSetChanged();
    }

    public void openPaymentCards() {
        Intent intent = new Intent(context, PaymentCardListActivity.class);
        startActivity(intent);
    }

    void handleSignClick() {
        // The comparison ignores case and is made against the label set in updateSignButton, so
        // changing that text here or there alone would break the choice.
        if (signButton.getText().toString().equalsIgnoreCase("SIGN IN")) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("comingFrom", "MyAccount");
            startActivity(intent);
        } else {
            // Logs out and clears the cached addresses, then relabels the button; the screen
            // itself stays open.
            AddressRepository.logout();
            AddressRepository.clearCache();

            updateSignButton();
        }
    }

    void openEditProfile() {
        CurrentUser user = CurrentUser.getCurrent();
        // With no current user, tapping Profile does nothing.
        if (user != null) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            startActivity(intent);
        }
    }

    void openTerms() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.terms_url)));
        startActivity(intent);
    }

    void openPrivacy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.privacy_url)));
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_button:
                handleSignClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is assigned after the layout is set but before setupList, which passes it to
        // AccountListAdapter.
        setContentView(R.layout.activity_main);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setupToolbar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.my_list_container);
        stub.setLayoutResource(R.layout.activity_my_account);
        stub.inflate();

        ListView menuList = findViewById(R.id.drawer_list);
        setupNavList(menuList, "MyAccount");

        setupList();

        // Edit mode in the header ties in to onSelectModeOn and onSelectModeOff, which reload the
        // rows with select mode on or off.
        setNavMode(NavMode.Edit);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // if signed in, refresh the account data
        if (CurrentUser.getCurrent() != null) {
            loadAccount();
            AddressRepository.refresh();
        }

        updateSignButton();
    }
}
