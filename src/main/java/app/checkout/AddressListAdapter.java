package app.checkout;

import model.Address;
import app.callback.Callback;
import app.cart.AddressRepository;
import app.cart.CurrentUser;
import app.order.AppUtils;
import app.dialogs.ProgressDialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wl.usrapp.AddAddressActivity;
import com.wl.usrapp.MyAccountActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

/**
 * Shows the current user's addresses. showRemove controls whether each row shows its delete icon.
 */
public class AddressListAdapter extends RecyclerView.Adapter
{
	Context context;
	LayoutInflater inflater;
	boolean showRemove;

	public AddressListAdapter(Context context, boolean showRemove)
	{
		this.context = context;
		this.showRemove = showRemove;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Never returns less than 1. When nobody is logged in, or there are no addresses, a single
	 * message row fills the list. With three addresses it returns 3.
	 */
	@Override
	public int getItemCount() {
		if (CurrentUser.getCurrent() == null || AddressRepository.addresses.isEmpty()) {
			return 1;
		} else {
			return AddressRepository.addresses.size();
		}
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		AddressViewHolder aHolder = (AddressViewHolder) holder;
		// A message row has no delete icon, also when it reuses an address row's holder.
		aHolder.deleteIcon.setVisibility(View.GONE);
		// The login check comes before the empty check, in the same order as getItemCount(), so the message
		// row chosen always agrees with the count.
		if (CurrentUser.getCurrent() == null) {
			aHolder.addressText.setText("Please login to see delivery address list");
		} else {
			if (AddressRepository.addresses.isEmpty()) {
				aHolder.addressText.setText("No delivery address");
			} else {
				Address address = (Address) AddressRepository.addresses.get(position);
				aHolder.addressText.setText(address.toDisplayString(true));
				aHolder.deleteIcon.setVisibility(showRemove ? View.VISIBLE : View.GONE);
				// Removal uses the position captured at bind time. The loading dialog is dismissed
				// whether or not an error occurs. notifyDataSetChanged() and the account-screen callback also run in
				// both cases.
				aHolder.deleteIcon.setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								final ProgressDialog dialog = ProgressDialog.show(context, "", false, false, null);
								AddressRepository.removeAddress(position, new Callback()
								{
									@Override
									public void onResult(ArrayList result, String errorMessage)
									{
										dialog.dismiss();
										if (!(errorMessage == null))
										{
											AppUtils.buildAlertDialog(context, "Error!", errorMessage, "Ok").show();
										}

										notifyDataSetChanged();
										if (context instanceof MyAccountActivity)
											((MyAccountActivity)context).onAddressesChanged();

									}
								});
							}
						}
				);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address, parent, false);
		return new AddressViewHolder(v);
	}



	class AddressViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener
	{
		TextView addressText;
		public ImageView deleteIcon;

		public AddressViewHolder(View view)
		{
			super(view);
			addressText = (TextView) view.findViewById(R.id.addressTextView);
			deleteIcon = (ImageView) view.findViewById(R.id.deleteIcon);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Message rows ignore taps. Address rows open AddAddressActivity with the index from
			// getAdapterPosition().
			if (CurrentUser.getCurrent() != null && !AddressRepository.addresses.isEmpty()) {
				Intent intent = new Intent(context, AddAddressActivity.class);
				intent.putExtra("selectedIndex", getAdapterPosition());
				context.startActivity(intent);
			}
		}
	}
}
