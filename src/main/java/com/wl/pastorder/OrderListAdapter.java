/*
 * Adapts a raw list of Order objects to past-order rows and sends row actions back to the hosting
 * PastOrderActivity. A favourite tap goes to toggleFavorite with the row position, and "Order
 * again" goes to addOrderWithCartCheck. Each getView rebinds every field and both click listeners,
 * because a recycled row still holds the previous order's values and listeners.
 */
package com.wl.pastorder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wl.usrapp.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.cart.Order;
import app.order.AppUtils;
import app.order.ScheduleUtils;

/**
 * Rows of past orders: title, state, date, total, where it went, the favourite star (a tap
 * toggles it) and, with showReorder, "Order again".
 */
public class OrderListAdapter extends BaseAdapter {
    private final PastOrderActivity activity;
    private final boolean showReorder;
    private final ArrayList orders;

    public OrderListAdapter(Activity activity, boolean showReorder, ArrayList orders) {
        // The host must be a PastOrderActivity; any other activity fails here with a
        // ClassCastException.
        this.activity = (PastOrderActivity) activity;
        this.showReorder = showReorder;
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.list_row_past_order, parent, false);
        }
        // Raw list: every element must be an Order.
        final Order order = (Order) orders.get(position);
        ((TextView) view.findViewById(R.id.orderTitle)).setText(order.getTitle());
        TextView state = view.findViewById(R.id.orderState);
        state.setText(order.getStateText());
        state.setTextColor(order.getStateColor());
        Calendar created = AppUtils.parseIsoDate(order.getCreatedAt());
        ((TextView) view.findViewById(R.id.orderDate)).setText(created == null ? order.getCreatedAt() : ScheduleUtils.formatDateTime(created));
        ((TextView) view.findViewById(R.id.orderTotal)).setText(AppUtils.formatCurrency(order.getTotalAmount()));
        ((TextView) view.findViewById(R.id.orderAddress)).setText(order.getAddressSpan());
        ImageView favorite = view.findViewById(R.id.favorite_icon);
        favorite.setImageResource(order.getFavoriteIconRes());
        // The position captured when the row was bound is passed along with the order.
        favorite.setOnClickListener(v -> activity.toggleFavorite(order, position));
        View reorder = view.findViewById(R.id.reorderButton);
        reorder.setVisibility(showReorder ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden; a hidden view receives no clicks.
        reorder.setOnClickListener(v -> activity.addOrderWithCartCheck(order));
        return view;
    }
}
