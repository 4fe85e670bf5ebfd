/*
 * Shows the saved addresses between a fixed "Deliver to:" header row and an "Add New Delivery
 * Address" footer row, with a check mark on the address that matches the cart's selected address.
 */
package app.checkout;

import model.Address;
import app.cart.AddressRepository;
import app.cart.Cart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wl.usrapp.R;

public class CheckoutAddressAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater = null;	
	
	 public CheckoutAddressAdapter(Context c) 
	 {
        this.context = c;
	    inflater = LayoutInflater.from(context);
	}
		

	/**
	 * Example: three addresses give five rows. Row 0 is the header, rows 1 to 3 map to address
	 * indexes 0 to 2, and row 4 is the footer.
	 */
	public int getCount() {
		// add 2 for header and footer
		return AddressRepository.addresses.size() + 2;
	}


	public Object getItem(int position) {
		return null;
	}


	public long getItemId(int position) {
		return 0;
	}
	
	
	@Override
	public View getView(int position, View vi, ViewGroup parent) 
	{
		// A new row is inflated on every call and the recycled view is ignored, so no visibility
		// or typeface carries over between rows.
		vi = inflater.inflate(R.layout.row_checkout_address, null); 
		ImageView img = (ImageView)vi.findViewById(R.id.selectedAddress);
		TextView text = (TextView)vi.findViewById(R.id.checkOutaddressDetails);
		
		// first row for header
		if(position == 0) 		
		{
			text.setText("Deliver to:");
			text.setTypeface(null, Typeface.BOLD);
			img.setVisibility(View.GONE);
		}
		// last row for footer "Add new address"
		else if(position == AddressRepository.addresses.size() + 1)
		{
			text.setText("+ Add New Delivery Address");
			text.setTypeface(null, Typeface.BOLD);
			img.setVisibility(View.GONE);
		}
		else
		{
			Address address = (Address) AddressRepository.addresses.get(position - 1);
			text.setText(address.toDisplayString(true));
			
			// Matching is by display string, so every address whose text equals the selected
			// address's text gets the check mark.
			if(Cart.getInstance().selectedAddress != null)
			{
				// if this address is selected, then show check mark
				img.setVisibility(( Cart.getInstance().selectedAddress.toDisplayString(true).equals(address.toDisplayString(true)) ? View.VISIBLE : View.GONE));
			}
			else
			{
				img.setVisibility(View.GONE);
			}
		}

		return vi;
	}

}
