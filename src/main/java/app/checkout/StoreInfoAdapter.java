/*
 * Shows a fixed four-row info list for the current location: address, phone number, website and
 * opening hours. Each bind hides the hours container first. Only the hours row shows it again and
 * fills its per-day label and value views through bindInfoRows, where today's row is colored while
 * the store is open. Every row's icon is tinted with the primary color.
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

import app.cart.LocationDetail;
import app.cart.AppManager;
import app.config.Colors;
import config.Constants;
import app.order.AppUtils;

import com.wl.usrapp.R;

import java.util.HashMap;

public class StoreInfoAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater = null;

	public StoreInfoAdapter(Context c) {
		this.context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		// Fixed at 4 to match switch cases 0 to 3 in getView.
		return 4;
	}


	@Override
	public Object getItem(int position) {
		return null;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The view passed in must contain the seven day-label and seven day-value views. The location
	 * settings are read again on each call.
	 */
	public void bindInfoRows(View view) {
		ImageView dividerView = (ImageView) view.findViewById(R.id.dividerImage);
		dividerView.setColorFilter(Colors.PRIMARY);
		TextView mondayLabel = (TextView) view.findViewById(R.id.monday_label);
		TextView tuesdayLabel = (TextView) view.findViewById(R.id.tuesday_label);
		TextView wednesdayLabel = (TextView) view.findViewById(R.id.wednesday_label);
		TextView thursdayLabel = (TextView) view.findViewById(R.id.thursday_label);
		TextView fridayLabel = (TextView) view.findViewById(R.id.friday_label);
		TextView saturdayLabel = (TextView) view.findViewById(R.id.saturday_label);
		TextView sundayLabel = (TextView) view.findViewById(R.id.sunday_label);

		TextView[] labelViews = new TextView[]{
				mondayLabel,
				tuesdayLabel,
				wednesdayLabel,
				thursdayLabel,
				fridayLabel,
				saturdayLabel,
				sundayLabel
		};

		// Reassigning these locals does not change labelViews, which already holds the label
		// views; the same variables are reused to fill valueViews.
		mondayLabel = (TextView) view.findViewById(R.id.monday);
		tuesdayLabel = (TextView) view.findViewById(R.id.tuesday);
		wednesdayLabel = (TextView) view.findViewById(R.id.wednesday);
		thursdayLabel = (TextView) view.findViewById(R.id.thursday);
		fridayLabel = (TextView) view.findViewById(R.id.friday);
		saturdayLabel = (TextView) view.findViewById(R.id.saturday);
		sundayLabel = (TextView) view.findViewById(R.id.sunday);

		TextView[] valueViews = new TextView[]{
				mondayLabel,
				tuesdayLabel,
				wednesdayLabel,
				thursdayLabel,
				fridayLabel,
				saturdayLabel,
				sundayLabel
		};
		// Constants.dayKeys is both the displayed day name and the key into openHours. It is paired
		// with the views by index, starting with Monday. More than seven entries throws
		// ArrayIndexOutOfBoundsException.
		String[] days = Constants.dayKeys;
		LocationDetail settings = AppManager.getCurrentLocation();
		HashMap openHours = settings.getOpenHours();

		for (int i = 0; i < days.length; i++) {
			labelViews[i].setText(days[i]);
			// openHours maps each day key to its displayed hours text. The cast needs that value
			// to be a CharSequence.
			valueViews[i].setText((CharSequence) openHours.get(days[i]));
			// Today's row is highlighted only while the store is open. getDayOfWeek() must use the
			// same index order as Constants.dayKeys.
			if (i == AppUtils.getDayOfWeek() && settings.isOpenNow()) {
				labelViews[i].setTextColor(Colors.PRIMARY);
				valueViews[i].setTextColor(Colors.PRIMARY);
			}
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{

		InfoViewHolder holder;
		

        if (view == null) 
		{
			view = inflater.inflate(R.layout.row_store_info, parent, false);
			holder = new InfoViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.infoIcon);
			holder.labelText = (TextView) view.findViewById(R.id.infoLabel);
			holder.container = (LinearLayout) view.findViewById(R.id.scheduleContainer);
			view.setTag(holder);
		} 
		else 
		{
			holder = (InfoViewHolder) view.getTag();			
		}
        
        // Reset on every bind so that a recycled hours row does not show its schedule under a
        // different row.
        holder.container.setVisibility(View.GONE);
		
		LocationDetail settings = AppManager.getCurrentLocation();
		
		switch (position) {
		case 0:
			holder.icon.setImageResource(R.drawable.store_location);
			holder.labelText.setText(AppUtils.formatAddress(settings));
			break;
		case 1:
			holder.icon.setImageResource(R.drawable.phone_icon);
			holder.labelText.setText(AppUtils.formatUsPhone(settings.getPhoneNumber()));
			break;
		case 2:
			holder.icon.setImageResource(R.drawable.ic_web);
			holder.labelText.setText(settings.getUrl());
			break;
		case 3:
			holder.icon.setImageResource(R.drawable.time_icon);
			holder.labelText.setText("Hours");
			holder.container.setVisibility(View.VISIBLE);
			// bindInfoRows searches the whole row view, so the day views must be inside the
			// row_store_info layout.
			bindInfoRows(view);
			break;
		default:
			break;
		}

		// Applied after the switch, so every row's icon gets the tint, whichever case ran.
		holder.icon.setColorFilter(Colors.PRIMARY);

		return view;
	}

	private class InfoViewHolder {
		ImageView icon;
		TextView labelText;
		LinearLayout container;
	}
}
