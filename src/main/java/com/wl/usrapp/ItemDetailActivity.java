/*
 * Lets the user set the quantity, option choices and notes for one menu item, then adds it to the
 * cart or replaces an existing cart line. The "position" extra picks the mode. An index means
 * editing a copy of that cart line; without one, a new line is started from the "item_id" menu
 * item with quantity 1. All edits go to the local cartItem. The Cart changes only in
 * addOrUpdateToCart, after option validation and an availability check, just before the screen
 * closes. Option groups and choices are built once from an ExpandableMenuAdapter and added as
 * plain views.
 */
package com.wl.usrapp;

import app.checkout.ImagePagerAdapter;
import app.checkout.ExpandableMenuAdapter;

import app.cart.AppManager;
import app.cart.Cart;
import app.cart.CartItem;
import app.cart.ItemDetail;

import app.order.AppUtils;

import app.config.Colors;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ItemDetailActivity extends BaseActivity {

    TextView quantityText;

    EditText notesInput;

    LinearLayout optionsLayout;

    CartItem cartItem;
    /**
     * -1 means a new line is being added; any other value is the index of the cart line being
     * edited.
     */
    int position = -1;

    Cart cartManager = Cart.getInstance();

    private boolean isEditing() {
        return position!=-1;
    }

    /**
     * Called once the mode is known; the label reads "UPDATE" when editing and "Add to order"
     * otherwise.
     */
    private void updateButtons() {
        setActionText(isEditing() ? "UPDATE" : "Add to order");
        actionButton.setEnabled(true);
        setActionVisible(true);
    }

    @Override
    protected void setupHeader() {
        super.setupHeader();

        navButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }

    /**
     * The checks run in a fixed order, and each one stops the commit: first the variant's first
     * option error, then the item's unavailable message for the cart's scheduled time. When the
     * item is unavailable, the dialog can open ScheduleOrderActivity while this screen stays open,
     * so the user can commit again after scheduling.
     */
    private void addOrUpdateToCart() {

        String error = cartItem.getVariant().getFirstError();
        if(error!=null) {
            AppUtils.showMessageDialog(this, this, error, "");
            return;
        }
        String unavailable = cartItem.getMenuItem().getUnavailableMessage(Cart.getInstance().scheduledTime);
        if(unavailable!=null) {

            new AlertDialog.Builder(activity)
                    .setTitle("")
                    .setMessage(unavailable)
                    .setPositiveButton("SCHEDULE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(activity, ScheduleOrderActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();

            return;
        }

        // The notes are copied from the field only at commit time.
        cartItem.setInstructions(notesInput.getText().toString());

        if(isEditing() ) {
            // Replaces the cart line with the edited copy; leaving the screen without committing
            // leaves that line unchanged.
            cartManager.setItem(cartItem, position);
        } else
            cartManager.addItem(cartItem);

        // Later taps on the button do nothing while the screen finishes.
        actionButton.setClickable(false);

        finish();
    }


    /**
     * Quantity never drops below 1; at 1 a tap keeps it at 1 but still refreshes the text.
     */
    private void decreaseQuantity() {

        int quantity = cartItem.getQuantity();
        if(quantity>1)
            quantity--;

        cartItem.setQuantity(quantity);
        updateQuantityText();
    }

    /**
     * Builds every group header and choice view by calling the adapter directly, with no view to
     * reuse, no parent and every group expanded. The views are stacked in order, so all choices
     * exist at once without a list view.
     */
    private void addOptionGroups(LinearLayout parentLayout, ExpandableMenuAdapter optionsAdapter) {

        int count = optionsAdapter.getGroupCount();

        for(int cnt=0; cnt<count; cnt++) {
            View titleView = optionsAdapter.getGroupView(cnt, true, null, null);
            parentLayout.addView(titleView);

            int choiceCount = optionsAdapter.getChildrenCount(cnt);

            for(int i=0; i<choiceCount; i++) {
                View choiceView = optionsAdapter.getChildView(cnt, i, true, null, null);
                parentLayout.addView(choiceView);
            }
        }
    }

    private void increaseQuantity() {
        int quantity = cartItem.getQuantity();
        quantity++;

        cartItem.setQuantity(quantity);
        updateQuantityText();
    }

    private void setupViews() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);

        View view = getLayoutInflater().inflate(R.layout.content_item_detail, null);
        layout.addView(view);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.imagePager);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.height = getScreenHeight()/2;
        viewPager.setLayoutParams(params);


        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        ArrayList mediaArrayList = cartItem.getMenuItem().getMediaList();
        // Without a media list, the pager and its indicator are both hidden.
        if (mediaArrayList != null) {
            viewPager.setAdapter(new ImagePagerAdapter(this, cartItem.getMenuItem().getMediaList()));
            indicator.setViewPager(viewPager);
        } else {
            viewPager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        ((TextView)view.findViewById(R.id.groupNameText)).setText(cartItem.getMenuItem().getGroup().getGroupName());
        ((TextView)view.findViewById(R.id.itemNameText)).setText(cartItem.getMenuItem().getName());
        ((TextView)view.findViewById(R.id.itemPriceText)).setText(AppUtils.formatCurrency(cartItem.getMenuItem().getPrice()));
        ((TextView)view.findViewById(R.id.descText)).setText(cartItem.getMenuItem().getDescription());

        ((Button)view.findViewById(R.id.quantityBut)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.plusBut)). setOnClickListener(this);

        quantityText = (TextView)view.findViewById(R.id.quantityText);
        updateQuantityText();

        LinearLayout quantityContainer = (LinearLayout)view.findViewById(R.id.quantityContainer);
        quantityContainer.setBackgroundColor(Colors.secondaryColor);
        // The visibility changes only in compact mode, and then to GONE; otherwise the layout's
        // own setting stands.
        if(Colors.isCompact())
            quantityContainer.setVisibility(Colors.isCompact() ? View.GONE : View.VISIBLE);


        notesInput = (EditText) view.findViewById(R.id.notesInput);
        notesInput.setText(cartItem.getInstructions());


        optionsLayout = (LinearLayout) view.findViewById(R.id.optionsLayout);

        actionButton.setOnClickListener(this);

        // Builds the option views over the variant from cartItem.getVariant(), the same call that
        // addOrUpdateToCart validates.
        ExpandableMenuAdapter optionsAdapter = new ExpandableMenuAdapter(this, cartItem.getVariant() );
        LinearLayout groupsLayout = (LinearLayout ) view.findViewById(R.id.groupsLayout);
        addOptionGroups(groupsLayout, optionsAdapter);
    }

    private void updateQuantityText( ) {
        quantityText.setText(String.valueOf(cartItem.getQuantity()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles(AppManager.getCurrentLocation().getName(), AppUtils.formatAddress(AppManager.getCurrentLocation()));
        setNavMode(NavMode.None);



        Bundle extras = getIntent().getExtras();

        // Without a "position" extra, the default of -1 selects add mode.
        position = extras.getInt("position", -1);

        if(isEditing()) {
            // A copy, so edits stay out of the cart until addOrUpdateToCart stores them with
            // setItem.
            cartItem = cartManager.getItem(position).copy();

        } else {

            String itemId = extras.getString("item_id");
            ItemDetail detail = AppManager.getCurrentLocation().getMenu().getItem(itemId);
            // New line: the menu item with its option categories, quantity 1 and empty
            // instructions.
            cartItem = new CartItem(detail, detail.getOptionCategories(), 1, "");
        }

        updateButtons();
        // Must run after cartItem is set, since every view it fills reads from it.
        setupViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_button:
                addOrUpdateToCart();
                break;

            case R.id.quantityBut:
                decreaseQuantity();
                break;

            case R.id.plusBut:
                increaseQuantity();
                break;

            case R.id.cancelButton:
                AppUtils.dismissDialog();
                break;
        }
    }


}
