/*
 * Lists LocationDetail entries from locations, one recycled row each. A row shows the name, the
 * address formatted by AppUtils and a 1-based index, with the icon and subtitle tinted in the
 * primary color. Tapping a row passes that row's LocationDetail to the public listener field,
 * which the owner must set before rows can be tapped.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.cart.LocationDetail;
import app.order.AppUtils;
import app.config.Colors;

import com.wl.usrapp.R;

public class OrderListAdapter extends BaseAdapter {

    public OrderClickListener listener = null;
    ArrayList locations;

    Context context;

    public OrderListAdapter(Context context, ArrayList locations) {
        this.locations = locations;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the location; getItemId does the same.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private LayoutInflater inflater;


    class OrderViewHolder {

        LinearLayout row;
        ImageView icon;
        TextView title, amount, subtitle,index;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // Views are found once per inflated row and kept in its tag, so a recycled convertView
        // skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_row_order, parent, false);

            holder = new OrderViewHolder();
            holder.row = (LinearLayout) convertView.findViewById(R.id.row);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(2131296805);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.subtitle = convertView.findViewById(R.id.sub_title);
            holder.index = convertView.findViewById(R.id.index);
            convertView.setTag(holder);
        } else {

            holder = (OrderViewHolder) convertView.getTag();
        }

        LocationDetail item = (LocationDetail) locations.get(position);
        if (item.getName() != null) {
            holder.title.setText(item.getName());
        }

        holder.amount.setText(AppUtils.formatAddress(item));

        // The click listener is replaced on every bind, so a recycled row reports the location at
        // its current position.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOrderClick((LocationDetail) locations.get(position));
            }
        });


        holder.icon.setColorFilter(Colors.PRIMARY);

        holder.subtitle.setTextColor(Colors.PRIMARY);

        // The shown index is 1-based: position 0 displays "1".
        holder.index.setText(String.valueOf(position+1));

        return convertView;
    }
}
