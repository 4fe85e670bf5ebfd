/*
 * Shows the current location's menu as a list with one section header per display group and only
 * live items beneath each. A floating button opens a popup of groups that jumps to the chosen
 * section. onCreate builds the views once, while onResume rebuilds the adapter from the menu and
 * refreshes the cart bar from Cart each time the screen returns. scrollToGroup turns a popup
 * position into a list row using the same live-item counting as loadMenu, so the two must stay in
 * step.
 */
package com.wl.usrapp;

import app.cart.AppManager;
import app.cart.Cart;
import app.cart.GroupDetail;
import app.cart.ItemDetail;
import app.checkout.ProductListAdapter;
import app.checkout.SimpleTextAdapter;
import app.order.AppUtils;

import app.config.Colors;
import app.sections.SectionedListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class MenuWithoutFragmentActivity extends BaseActivity {
    RelativeLayout cartBar;
    TextView cartCount;
    TextView cartTotal;

    private ListView listView;
    private GridView gridView;

    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setImageResource(R.drawable.back_arrow);
    }

    private void initMenuView() {
        LinearLayout mainLayout = findViewById(R.id.mainLayout);
        // Inflated with no parent and then added to mainLayout, which comes from BaseActivity's
        // layout.
        View menuView = getLayoutInflater().inflate(R.layout.old_menu_view_list, null);
        mainLayout.addView(menuView);

        listView = menuView.findViewById(R.id.master_list_view);
        listView.setVisibility(View.VISIBLE);

        cartBar = menuView.findViewById(R.id.cart_bar);
        cartBar.setBackgroundColor(Colors.PRIMARY);
        cartCount = cartBar.findViewById(R.id.cart_count);
        cartTotal = cartBar.findViewById(R.id.cart_total);
        // Taps on the cart bar go to onClick, which opens CartActivity.
        cartBar.setOnClickListener(this);

        FloatingActionButton menuButton = menuView.findViewById(R.id.menu_button);
        menuButton.setColorFilter(Colors.PRIMARY);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup(menuButton);
            }
        });
    }

    private void openCart() {
        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
    }

    private void showMenuPopup(FloatingActionButton anchorView) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.MyPopupMenu);

        final ListPopupWindow popupWindow = new ListPopupWindow(wrapper);
        // anchor the ListPopupWindow to one of the buttons
        popupWindow.setAnchorView(anchorView);
        // populate the list of options
        SimpleTextAdapter adapter = new SimpleTextAdapter(wrapper);
        popupWindow.setAdapter(adapter);
        popupWindow.setModal(true);
        // The popup's content width is set to a fixed 600 pixels, and its height follows its rows.
        popupWindow.setContentWidth(600);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(wrapper, R.drawable.drawer_bg));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The popup is dismissed before scrolling. The tapped position is passed on as the
                // index of a display group.
                popupWindow.dismiss();
                scrollToGroup(position);
            }
        });
        popupWindow.show();
    }

    private void loadMenu() {
        ArrayList<SectionedListAdapter.SectionHeader> sections = new ArrayList<>();
        ArrayList<Object> items = new ArrayList<>();

        ArrayList<GroupDetail> groups = AppManager.getCurrentLocation().getMenu().getDisplayGroups();

        // currentPosition is the index in items where each section starts. For groups with 3, 0
        // and 2 live items, the headers land at 0, 3 and 3; a group with no live items still gets
        // a header.
        int currentPosition = 0;
        for (int i = 0; i < groups.size(); i++) {
            int itemCount = 0;
            String title = groups.get(i).getNameWithHours();
            sections.add(new SectionedListAdapter.SectionHeader(currentPosition, title));

            ArrayList<ItemDetail> groupItems = groups.get(i).getItems();
            for (ItemDetail item : groupItems) {
                // Items that are not live are neither added nor counted, so the section positions
                // match the items list exactly.
                if (item.isLive()) {
                    itemCount++;
                    items.add(item);
                }
            }
            currentPosition += itemCount;
        }

        ProductListAdapter adapter = new ProductListAdapter(activity, items, "");
        SectionedListAdapter sectionedListAdapter = new SectionedListAdapter(activity, adapter, R.layout.list_section_header, R.id.textView_section_name_text);

        // SectionedListAdapter takes an array, so the list of headers is copied into one sized to
        // match.
        SectionedListAdapter.SectionHeader[] sectionArray = sections.toArray(new SectionedListAdapter.SectionHeader[sections.size()]);
        sectionedListAdapter.setSections(sectionArray);
        listView.setAdapter(sectionedListAdapter);
    }

    /**
     * groupIndex is the group index from the popup. In list mode the target row is that index plus
     * every earlier group's live item count. Example: jumping to group 2 after groups of 3 and 2
     * items gives 2 + 5 = 7. In grid mode the offset stays 0.
     */
    void scrollToGroup(int groupIndex) {
        int position = groupIndex;
        // Group 0 always maps to position 0, so the offset loop is skipped for it.
        if (position != 0) {
            ArrayList<GroupDetail> groups = AppManager.getCurrentLocation().getMenu().getDisplayGroups();
            // in list mode the items of all preceding groups come before the group's header
            int offset = 0;
            for (int i = 0; i < position; i++) {
                // Recounts the live items of each earlier group with a stream, mirroring the
                // filter in loadMenu.
                int itemCount = (int) ((ArrayList<ItemDetail>) groups.get(i).getItems()).stream().filter(ItemDetail::isLive).count();
                if (Colors.viewMode == Colors.ViewMode.List)
                    offset += itemCount;
            }
            position += offset;
        }

        if (Colors.viewMode == Colors.ViewMode.List) {
            // Puts the target row at the very top of the list, with a 0 px offset.
            listView.setSelectionFromTop(position, 0);
        } else {
            gridView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cart_bar:
                openCart();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initMenuView();

        setBackVisible(false);
        setNavMode(NavMode.None);
        // The title is the location name and the subtitle is the address formatted by AppUtils.
        setTitles(AppManager.getCurrentLocation().name, AppUtils.formatAddress(AppManager.getCurrentLocation()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadMenu();

        // The cart bar shows only when at least one item is in the cart; with 0 it is hidden.
        int totalCount = Cart.getInstance().getTotalQuantity();
        if (totalCount > 0) {
            // Prefixing "" turns the int count into a string for setText.
            cartCount.setText("" + totalCount);
            cartTotal.setText(AppUtils.formatCurrency(Cart.getInstance().getItemsTotal()));
            cartBar.setVisibility(View.VISIBLE);
        } else {
            cartBar.setVisibility(View.GONE);
        }
    }
}
