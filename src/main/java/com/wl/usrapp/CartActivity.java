/*
 * Runs the cart and checkout screen around one redraw, onCartChanged, which recomputes the
 * discount, rebuilds every cart line and, for a cart with lines, fills the checkout through
 * showCheckout. Each redraw reads the shared Cart singleton, AppManager's current location, and
 * AddressRepository's addresses and selected card. Clicks, tip changes, select mode and async
 * callbacks change that state and then redraw. Choosing an address, applying a coupon and placing
 * an order each show a progress dialog and dismiss it in every callback branch.
 */
package com.wl.usrapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.StringCallback;
import app.cart.AddressRepository;
import app.cart.AppManager;
import app.cart.Cart;
import app.cart.CartItem;
import app.cart.Coupon;
import app.cart.LocationDetail;
import app.cart.Order;
import app.cart.Vehicle;
import app.checkout.CartAdapter;
import app.checkout.CheckoutAddressAdapter;
import app.dialogs.ProgressDialog;
import app.order.ApiService;
import app.order.AppUtils;
import app.order.ErrorCallback;
import app.order.OrderApi;
import app.order.ResultCallback;
import app.order.ScheduleUtils;
import app.order.TooltipPopup;
import config.Constants;
import model.Address;
import payment.PaymentCard;

/**
 * The cart and checkout: the lines (edit, remove, empty), order type and time, the delivery
 * address with its zone and distance check, the delivery minimum, tip, coupon, taxes and fees,
 * the total, the payment card, and placing the order.
 */
public class CartActivity extends BaseActivity implements CartAdapter.CartItemListener {
    /**
     * Shared through Cart.getInstance, so changes made on other screens show up when onResume
     * redraws.
     */
    private final Cart cart = Cart.getInstance();
    private LinearLayout cartLines, addressRows;
    private TextView emptyText, orderTypeText, minimumNotice, couponText, paymentCardText;
    private TextView subtotalText, discountText, deliveryFeeText, taxesText, serviceFeeLabel, serviceFeeText, tipLabel, tipText, totalText;
    private View deliveryLayout, tipLayout, checkoutLayout, curbsideLayout;
    private EditText couponInput, customTipInput, instructionsInput, vehicleInput, colorInput;
    private CheckBox curbsideCheck;
    private RadioGroup tipGroup;

    @Override
    protected void setupHeader() {
        super.setupHeader();
        // Runs inside BaseActivity.onCreate, before this class binds its own views; with no nav
        // drawer set up, the nav button finishes the screen like back.
        navButton.setImageResource(R.drawable.back_arrow);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_cart, null);
        ((LinearLayout) findViewById(R.id.mainLayout)).addView(view);
        // The screen needs a current location: its name is read here, and showCheckout and
        // checkoutError read its settings without a null check.
        setTitles("Cart", AppManager.getCurrentLocation().getName());
        // The header action becomes Edit/Cancel, which drives onSelectModeOn and onSelectModeOff
        // below.
        setNavMode(NavMode.Edit);
        cartLines = findViewById(R.id.cartLines);
        addressRows = findViewById(R.id.addressRows);
        emptyText = findViewById(R.id.emptyCartText);
        orderTypeText = findViewById(R.id.orderTypeText);
        minimumNotice = findViewById(R.id.minimumNotice);
        couponText = findViewById(R.id.couponText);
        paymentCardText = findViewById(R.id.paymentCardText);
        subtotalText = findViewById(R.id.subtotalText);
        discountText = findViewById(R.id.discountText);
        deliveryFeeText = findViewById(R.id.deliveryFeeText);
        taxesText = findViewById(R.id.taxesText);
        serviceFeeLabel = findViewById(R.id.serviceFeeLabel);
        serviceFeeText = findViewById(R.id.serviceFeeText);
        tipLabel = findViewById(R.id.tipLabel);
        tipText = findViewById(R.id.tipText);
        totalText = findViewById(R.id.totalText);
        deliveryLayout = findViewById(R.id.deliveryLayout);
        tipLayout = findViewById(R.id.tipLayout);
        checkoutLayout = findViewById(R.id.checkoutLayout);
        curbsideLayout = findViewById(R.id.curbsideLayout);
        couponInput = findViewById(R.id.couponInput);
        customTipInput = findViewById(R.id.customTipInput);
        instructionsInput = findViewById(R.id.instructionsInput);
        vehicleInput = findViewById(R.id.vehicleInput);
        colorInput = findViewById(R.id.vehicleColorInput);
        curbsideCheck = findViewById(R.id.curbsideCheck);
        tipGroup = findViewById(R.id.tipGroup);
        // These views share onClick, which dispatches on the view id.
        for (int id : new int[]{R.id.emptyCartButton, R.id.orderTypeText, R.id.applyCouponButton, R.id.paymentCardText,
                R.id.placeOrderButton, R.id.serviceFeeLabel, R.id.curbsideCheck}) {
            findViewById(id).setOnClickListener(this);
        }
        tipGroup.setOnCheckedChangeListener((group, checkedId) -> chooseTip(checkedId));
        customTipInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Typing in the custom tip field applies the amount again only while the custom option
            // is checked; other options ignore the field.
            public void afterTextChanged(Editable s) {
                if (tipGroup.getCheckedRadioButtonId() == R.id.tipCustom) {
                    chooseTip(R.id.tipCustom);
                }
            }
        });
        // Instructions are restored here and stored back into the cart only when an order is
        // placed.
        instructionsInput.setText(cart.getOrderInstructions());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged-in users get fresh addresses and saved cards, and the account fetch redraws again
        // when it answers; the redraw below shows the current state right away.
        if (OrderApi.currentUserId() != null) {
            AddressRepository.refresh();
            // the saved cards, for the payment card choice
            ApiService.fetchAccount((result, error) -> onCartChanged());
        }
        onCartChanged();
    }

    /** Every line shows its remove control in select mode. */
    @Override
    public void onSelectModeOn() {
        // Every line switches its remove control at once, then the lines are redrawn to show it.
        cart.setAllItemsEditMode(true);
        onCartChanged();
    }

    @Override
    public void onSelectModeOff() {
        cart.setAllItemsEditMode(false);
        onCartChanged();
    }

    /** A line was tapped: it opens for editing. */
    @Override
    public void onItemClick(CartItem item, int position) {
        // The menu item id and the line's position let ItemDetailActivity open this line for
        // editing.
        Intent intent = new Intent(this, ItemDetailActivity.class);
        intent.putExtra("item_id", item.getMenuItem().getId());
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /** CartAdapter removed the last line. */
    public void onCartEmptied() {
        cart.clearCart();
    }

    /** Redraws the lines, the addresses and the totals. */
    public void onCartChanged() {
        // The discount is recomputed first because removed or edited lines change what a coupon
        // takes off.
        cart.computeDiscount();
        cartLines.removeAllViews();
        // The adapter serves only as a row factory: rows are built with no recycled view and added
        // to a plain LinearLayout, so every line is rebuilt on each redraw.
        CartAdapter lines = new CartAdapter(this, this);
        for (int i = 0; i < lines.getCount(); i++) {
            cartLines.addView(lines.getView(i, null, cartLines));
        }
        boolean empty = cart.getItemCount() == 0;
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        checkoutLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        // An empty cart hides the checkout and skips filling it.
        if (!empty) {
            showCheckout();
        }
    }

    private void showCheckout() {
        LocationDetail location = AppManager.getCurrentLocation();
        boolean delivery = Cart.orderType == Order.OrderType.Delivery;
        // A null scheduledTime means the order is for as soon as possible.
        String time = cart.scheduledTime == null ? "As soon as possible" : ScheduleUtils.formatDateTime(cart.scheduledTime);
        orderTypeText.setText((delivery ? "Delivery" : "Pick Up") + ": " + time);

        deliveryLayout.setVisibility(delivery ? View.VISIBLE : View.GONE);
        addressRows.removeAllViews();
        // Each row's position goes to chooseAddress, which maps it back to
        // AddressRepository.addresses.
        CheckoutAddressAdapter addresses = new CheckoutAddressAdapter(this);
        for (int i = 0; i < addresses.getCount(); i++) {
            View row = addresses.getView(i, null, addressRows);
            final int position = i;
            row.setOnClickListener(v -> chooseAddress(position));
            addressRows.addView(row);
        }
        // The minimum applies only to delivery at a location with delivery info; the notice text
        // is set even while hidden, and checkoutError reuses it.
        double shortfall = delivery && location.hasDeliveryInfo() ? cart.getAmountToMinimum() : 0;
        minimumNotice.setVisibility(shortfall > 0 ? View.VISIBLE : View.GONE);
        minimumNotice.setText("Add " + AppUtils.formatCurrency(shortfall) + " more to reach the delivery minimum.");

        // Curbside pickup is offered only for pickup where the location enables it, and the
        // vehicle fields show only when it is also checked.
        boolean curbside = !delivery && location.curbsidePickupEnabled;
        curbsideCheck.setVisibility(curbside ? View.VISIBLE : View.GONE);
        curbsideCheck.setChecked(cart.curbsidePickup);
        curbsideLayout.setVisibility(curbside && cart.curbsidePickup ? View.VISIBLE : View.GONE);

        // The tip always shows for delivery; for pickup it hides when the location hides pickup
        // tips.
        tipLayout.setVisibility(!delivery && location.isPickUpTipHidden() ? View.GONE : View.VISIBLE);
        tipLabel.setText(cart.getTipLabel());
        couponText.setText(cart.hasDiscount() ? "Coupon " + cart.getCoupon().getCouponCode() + " applied" : "");
        PaymentCard card = AddressRepository.getSelectedCard();
        paymentCardText.setText(card == null ? "Choose a payment card" : card.getLabel());

        subtotalText.setText(AppUtils.formatCurrency(cart.getItemsTotal()));
        // The discount is the items total minus the discounted subtotal: items at 40.00 and a
        // subtotal of 36.00 show "-" before the formatted 4.00.
        discountText.setText(cart.hasDiscount() ? "-" + AppUtils.formatCurrency(cart.getItemsTotal() - cart.getSubtotal()) : "");
        deliveryFeeText.setText(delivery ? AppUtils.formatCurrency(cart.getDeliveryFee()) : "");
        taxesText.setText(AppUtils.formatCurrency(cart.getTaxes()));
        serviceFeeLabel.setText(cart.getServiceFeeLabel());
        // A zero service fee leaves the amount blank while the label stays.
        serviceFeeText.setText(cart.getServiceFee() > 0 ? AppUtils.formatCurrency(cart.getServiceFee()) : "");
        tipText.setText(AppUtils.formatCurrency(cart.getTipAmount(cart.getTipOption())));
        totalText.setText(AppUtils.formatCurrency(cart.getTotal()));
    }

    private void chooseTip(int buttonId) {
        // Any id other than the four tip buttons, such as -1 when the group has nothing checked,
        // maps to no tip.
        String option = buttonId == R.id.tip10 ? Constants.TIP_10 : buttonId == R.id.tip15 ? Constants.TIP_15
                : buttonId == R.id.tip20 ? Constants.TIP_20 : buttonId == R.id.tipCustom ? Constants.TIP_CUSTOM : Constants.TIP_NONE;
        if (option.equals(Constants.TIP_CUSTOM)) {
            String amount = customTipInput.getText().toString().trim();
            // The custom amount is stored in tipRates under TIP_CUSTOM before the option is set,
            // and an empty field counts as 0.
            cart.tipRates.put(Constants.TIP_CUSTOM, amount.isEmpty() ? 0d : Double.parseDouble(amount));
        }
        cart.setTipOption(option);
        showCheckout();
    }

    /** Row 0 is the header, the last row adds an address; the others choose one and check it. */
    private void chooseAddress(int row) {
        // With two saved addresses the rows run from 0 to 3: row 0 does nothing, rows 1 and 2 pick
        // addresses 0 and 1, and row 3 opens AddAddressActivity.
        if (row == 0) {
            return;
        }
        if (row == AddressRepository.addresses.size() + 1) {
            startActivity(new Intent(this, AddAddressActivity.class));
            return;
        }
        final Address address = AddressRepository.addresses.get(row - 1);
        // The address is selected before the checks finish; refuseAddress clears it on any
        // failure, so it stays only when geocoding and the zone check both succeed.
        cart.selectedAddress = address;
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        AppUtils.geocodeAddress(this, address.toDisplayString(false), new ErrorCallback() {
            @Override
            public void onSuccess(Object found) {
                if (found == null) {
                    refuseAddress(progress, "This address could not be found.");
                    return;
                }
                cart.validateDeliveryAddress((LatLng) found, new StringCallback() {
                    @Override
                    public void onResult(String outOfRange) {
                        // The callback answers with a string, and only "true" means the address is
                        // outside the delivery area.
                        if (outOfRange.equals("true")) {
                            refuseAddress(progress, "This address is outside the delivery area.");
                        } else {
                            progress.dismiss();
                            onCartChanged();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        refuseAddress(progress, errorMessage);
                    }
                });
            }

            @Override
            public void onError(String message) {
                refuseAddress(progress, message);
            }
        });
    }

    private void refuseAddress(ProgressDialog progress, String message) {
        progress.dismiss();
        // Clearing the choice makes checkoutError block the order until an accepted address is
        // chosen.
        cart.selectedAddress = null;
        AppUtils.buildAlertDialog(this, "Delivery address", message, "Ok").show();
        onCartChanged();
    }

    private void applyCoupon() {
        final Coupon coupon = new Coupon(couponInput.getText().toString().trim());
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        // The code is checked against the items total before any discount.
        coupon.validate(cart.getItemsTotal(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // These result callbacks update views only through runOnUiThread.
                runOnUiThread(() -> {
                    progress.dismiss();
                    coupon.applyResponse((JSONObject) data);
                    // An invalid coupon is not applied, but the cart is still redrawn.
                    if (coupon.isValid()) {
                        cart.applyCoupon(coupon);
                    }
                    onCartChanged();
                });
            }

            @Override
            public void onError(String message, String reason) {
                runOnUiThread(() -> {
                    progress.dismiss();
                    AppUtils.buildAlertDialog(CartActivity.this, "Coupon", message, "Ok").show();
                });
            }
        });
    }

    /**
     * Returns the first missing requirement as a message, or null when checkout may go on; the
     * delivery checks come first, then the card.
     */
    private String checkoutError() {
        LocationDetail location = AppManager.getCurrentLocation();
        if (Cart.orderType == Order.OrderType.Delivery) {
            if (!location.hasDeliveryInfo()) {
                return getString(R.string.delivery_info_required);
            }
            if (cart.selectedAddress == null) {
                return "Please choose a delivery address.";
            }
            if (cart.getAmountToMinimum() > 0) {
                // Reuses the text showCheckout wrote, so showCheckout must have run with the
                // current totals.
                return minimumNotice.getText().toString();
            }
        }
        if (AddressRepository.getSelectedCard() == null) {
            return "Please choose a payment card.";
        }
        return null;
    }

    private void placeOrder() {
        // Guests go to login first, and nothing in the cart changes.
        if (OrderApi.isNotLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        String error = checkoutError();
        if (error != null) {
            AppUtils.buildAlertDialog(this, "Alert!", error, "Ok").show();
            return;
        }
        cart.setOrderInstructions(instructionsInput.getText().toString());
        // Vehicle details are sent only when curbside is offered and checked, so a hidden checkbox
        // ignores a leftover curbsidePickup flag.
        if (curbsideCheck.getVisibility() == View.VISIBLE && cart.curbsidePickup) {
            cart.setVehicle(new Vehicle(vehicleInput.getText().toString(), colorInput.getText().toString()));
        }
        JSONObject order = cart.toOrderJson();
        try {
            // getSelectedCard is non-null here because checkoutError has just rejected a missing
            // card.
            order.put("cardId", AddressRepository.getSelectedCard().getId());
        } catch (JSONException e) {
            return;
        }
        final ProgressDialog progress = ProgressDialog.show(this, "", false, false, null);
        // A non-null message means the order failed and the cart is kept; on success the cart is
        // reset and redrawn empty before the thank-you alert.
        cart.placeOrder(order, (orderIds, message) -> {
            progress.dismiss();
            if (message != null) {
                AppUtils.buildAlertDialog(this, "Order not placed", message, "Ok").show();
                return;
            }
            cart.reset();
            onCartChanged();
            AppUtils.buildAlertDialog(this, "Thank you!", "Your order has been placed.", "Ok").show();
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emptyCartButton:
                // Empties the cart at once, without asking.
                cart.clearCart();
                onCartChanged();
                break;
            case R.id.orderTypeText:
                startActivity(new Intent(this, ScheduleOrderActivity.class));
                break;
            case R.id.applyCouponButton:
                applyCoupon();
                break;
            case R.id.paymentCardText:
                startActivity(new Intent(this, PaymentCardListActivity.class));
                break;
            case R.id.serviceFeeLabel:
                // The tooltip shows the service fee label's text, anchored at the label.
                new TooltipPopup(this, cart.getServiceFeeLabel()).showAtView(view, true);
                break;
            case R.id.curbsideCheck:
                // showCheckout alone is enough, because curbside changes only checkout views, not
                // the lines.
                cart.toggleCurbsidePickup();
                showCheckout();
                break;
            case R.id.placeOrderButton:
                placeOrder();
                break;
        }
    }
}
