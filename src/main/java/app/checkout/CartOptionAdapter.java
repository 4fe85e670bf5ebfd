/*
 * Lists the labels of one cart item's selected options, one row each, and uses this adapter as the
 * click listener for every row. With a context, tapping any row opens the item's detail screen,
 * marked as coming from the cart and carrying the item's cart position. Without a context, it
 * shows a dialog that lists every option label.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cart.CartItem;
import app.option.LabeledOption;
import app.order.AppUtils;

import com.wl.usrapp.ItemDetailActivity;
import com.wl.usrapp.R;

import java.util.List;

public class CartOptionAdapter  extends RecyclerView.Adapter implements View.OnClickListener{
	List options;
	int itemPosition;
	Context context;
	private CartItem cartItem;

	public CartOptionAdapter(Context context, CartItem cartItem, int position){
		options = cartItem.getVariant().getSelectedOptions();
		this.itemPosition = position;
		this.context = context;
		this.cartItem = cartItem;
	}

	@Override
	public int getItemCount() {
		return options.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		LabeledOption item = (LabeledOption) options.get(position);
		((TitleHolder) holder).titleView.setText(item.getLabel());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_option, parent, false);
		v.setOnClickListener(this);
		return context == null ? new TitleHolder(v, true) : new TitleHolder(v, false);
	}

	@Override
	public void onClick(View v) {
		if(context != null){
			Intent intent = new Intent(this.context, ItemDetailActivity.class);
			intent.putExtra("item_id", cartItem.getMenuItem().getId());
			intent.putExtra("comingFrom", "cart");
			intent.putExtra("position", itemPosition);
			context.startActivity(intent);
		}else{
			// v.getContext() is used for the dialog because this.context is null on this branch.
			// For options labelled Small and Extra cheese, the text is Small, a newline, Extra
			// cheese and a final newline.
			StringBuilder details = new StringBuilder();
			for(Object o : options){
				LabeledOption option = (LabeledOption)o;
				details.append(option.getLabel());
				details.append("\n");
			}
			AppUtils.buildAlertDialog(v.getContext(),"Selected item option details" , details.toString(), "Ok").show();
		}
	}
}
