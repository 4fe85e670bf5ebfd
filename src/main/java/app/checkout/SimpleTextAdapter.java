/*
 * Lists the group names of the current location's menu, one text row per display group, and reuses
 * rows through a holder kept in the view tag.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.cart.AppManager;
import app.cart.GroupDetail;

import com.wl.usrapp.R;

import java.util.ArrayList;

public class SimpleTextAdapter extends BaseAdapter {

	ArrayList items;

		
	private LayoutInflater inflater = null;


	private class TextViewHolder {
		public TextView text;

	}

	public SimpleTextAdapter(Context context)
	{
        // Every entry must be a GroupDetail, because getView casts each one before reading its
        // name.
        items =  AppManager.getCurrentLocation().getMenu().getDisplayGroups();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}


	@Override
	public int getCount() {
		return items.size();
	}


	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the group at that
		// position.
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	// Method to populate a single group name row layout.
	@Override
	public View getView(final int position, View view, ViewGroup parent) {


		TextViewHolder holder;

		if (view == null)
		{
			view = inflater.inflate(R.layout.row_mode_msg, parent, false);
			holder = new TextViewHolder();
			holder.text = (TextView) view.findViewById(R.id.infoText);
			view.setTag(holder);
		}
		else
		{
			// A recycled row keeps its holder, so only the text is set again on each bind.
			holder = (TextViewHolder) view.getTag();
		}
		holder.text.setText(((GroupDetail)items.get(position)).getGroupName());


		return view;
	}


}
