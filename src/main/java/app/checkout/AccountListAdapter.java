/*
 * Backs the account screen's list of sections, one row per title string in items. getView picks a
 * layout from the title's position. Address and payment-card sections get a nested RecyclerView
 * fed by AddressListAdapter or PaymentCardAdapter with the current selectMode. Profile,
 * push-notification, privacy and terms sections get a text row, and the push row is bound to the
 * stored push preference. Profile details are read from CurrentUser at bind time, so setData or
 * notifyDataSetChanged refreshes them.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.CurrentUser;
import app.order.AppUtils;
import app.order.UserPrefs;

import config.Constants;
import settings.Preferences;

import com.wl.usrapp.R;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    Context context;

    /**
     * Section titles in display order. A row's kind is found by comparing its position with
     * indexOf of a known title, so only the first occurrence of a title gets its special content,
     * and a title missing from the list never matches because indexOf gives -1.
     */
    private List items;
    private boolean selectMode;
    LayoutInflater inflater;
    UserPrefs userPrefs;

    public AccountListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        userPrefs = new UserPrefs(context);
    }
    /**
     * selectMode is passed on to the nested address and card adapters, so changing
     * it rebuilds those lists with or without delete buttons.
     */
    public void setData(boolean selectMode,List items) {
        this.items = items;
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row;
        // A new holder and a freshly inflated row are made on every call, ignoring convertView.
        // The nested adapters and divider decorations below therefore go onto new views each time
        // and never pile up on a reused one.
        RowHolder holder = new RowHolder();
        // Addresses and payment cards show a nested list, every other row a text line
        if (position == items.indexOf(Constants.ADDRESSES)||position == items.indexOf(Constants.PAYMENT_CARDS)) {
            row = inflater.inflate(R.layout.my_account_address_payment, parent, false);
            holder.list = row.findViewById(R.id.list);
        } else {
            row = inflater.inflate(R.layout.my_account_item, parent, false);
            holder.detail = row.findViewById(R.id.detail);
            holder.toggle = row.findViewById(R.id.toggle_push);
        }
        holder.title = row.findViewById(R.id.title);

        // The raw list is cast to String here, so every item must be a title string.
        String section = (String) items.get(position);
        holder.title.setText(section);
        if (position == items.indexOf(Constants.PROFILE)) {
            CurrentUser user = CurrentUser.getCurrent();
            String details = "Please login to see details";
            if (user != null) {
                // Name, email and formatted phone go on three lines; with no current user the
                // login prompt above stays.
                details = user.getName()+"\n"+user.getEmail()+"\n"+AppUtils.formatUsPhone(user.getPhoneNumber());
            }

            holder.detail.setText(details);
        } else if (position == items.indexOf(Constants.ADDRESSES)) {

            LinearLayoutManager linearLayoutManager= new LinearLayoutManager(context);
            holder.list.setLayoutManager(linearLayoutManager);
            AddressListAdapter addressesViewAdapter = new AddressListAdapter(context, selectMode);
            holder.list.setAdapter(addressesViewAdapter);

            // The divider follows the layout manager's orientation, which is vertical for a
            // LinearLayoutManager built this way.
            DividerItemDecoration itemDecorator = new DividerItemDecoration(holder.list.getContext(), linearLayoutManager.getOrientation());

            holder.list.addItemDecoration(itemDecorator);
        } else if (position == items.indexOf(Constants.PAYMENT_CARDS)) {
            LinearLayoutManager linearLayoutManager= new LinearLayoutManager(context);
            holder.list.setLayoutManager(linearLayoutManager);
            PaymentCardAdapter paymentCardAdapter = new PaymentCardAdapter(context, selectMode);
            holder.list.setAdapter(paymentCardAdapter);

            DividerItemDecoration itemDecorator = new DividerItemDecoration(holder.list.getContext(),linearLayoutManager.getOrientation());

            holder.list.addItemDecoration(itemDecorator);
        } else if (position == items.indexOf(Constants.PUSH_NOTIFICATIONS)) {
            holder.detail.setText("Push Notification");
            holder.toggle.setVisibility(View.VISIBLE);
            // The stored state is applied before the listener is attached, so this setChecked does
            // not fire a toggle.
            holder.toggle.setChecked(Preferences.isPushEnabled(context));
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Flips the stored flag rather than writing isChecked, so it matches the
                    // button only because the button started from the stored value.
                    Preferences.togglePushEnabled(context);
                }
            });
        }else if (position == items.indexOf(Constants.PRIVACY_POLICY)) {
            holder.detail.setText("View Privacy Policy");
        }else if (position == items.indexOf(Constants.TERMS_OF_SERVICE)) {
            // The terms row hides its title and shows only the detail text.
            holder.title.setVisibility(View.GONE);
            holder.detail.setText("View Terms of Service");
        }
        return row;
    }

    /**
     * Only the fields for the inflated layout are set: list for nested rows, detail and toggle for
     * text rows, and title for both.
     */
    private class RowHolder {
        TextView title, detail;
        ToggleButton toggle;
        RecyclerView list;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
