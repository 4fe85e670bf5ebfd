/*
 * Lists the cart's items in a ListView, one row each, with image, quantity, name, total price,
 * special note and a nested list of chosen options. The adapter holds the cart's own items list,
 * so removals made through Cart.getInstance().items change its count directly. Tapping a row
 * reports the item and its position to the CartItemListener. In edit mode an options panel is
 * shown; tapping it removes the item and notifies the hosting CartActivity.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.Cart;
import app.cart.CartItem;
import app.config.Colors;
import app.order.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.graphics.drawable.Drawable;
import com.wl.usrapp.CartActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter {

	private ArrayList cartItems;
	private Context context;

	private final CartItemListener listener;

	public interface CartItemListener {
		void onItemClick(CartItem item, int position);
	}
	
	
	private LayoutInflater inflater = null;


	@SuppressWarnings({ "rawtypes" })
	public CartAdapter(Context c, CartItemListener listener) {
		this.context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		
		// This is the same list object as the cart's, so getCount and getView always read the
		// cart's current contents.
		this.cartItems = Cart.getInstance().items;
		this.listener = listener;

	}


	@Override
	public CartItem getItem(int pos) {
		return (CartItem) cartItems.get(pos);
	}


	@Override
	public int getCount() {
		return cartItems.size();
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	// Method to populate a single cart item row layout.
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final CartItem cartItem =  (CartItem) cartItems.get(position);

		CartViewHolder holder;
		
        // Rows are recycled through the view tag. The child lookups and the price color are done
        // only once, when a row is first inflated.
        if (view == null) 
		{
			view = inflater.inflate(R.layout.row_cart_item,parent, false);

			holder = new CartViewHolder();

			holder.itemLayout = view.findViewById(R.id.itemLayout);
			holder.itemImage = view.findViewById(R.id.itemImage);
			holder.quantityText = view.findViewById(R.id.cartItemQuantity);
			holder.nameText = view.findViewById(R.id.cartItemNameTV);
			holder.noteText = view.findViewById(R.id.specialNoteTV);
			holder.priceText = view.findViewById(R.id.cartItemPriceTV);
			holder.priceText.setTextColor(Colors.PRIMARY);
			holder.optionsLayout = view.findViewById(R.id.optionLayout);
			holder.optionsList = view.findViewById(R.id.cartoptionsItemListView);

			view.setTag(holder);
		} 
		else 
		{
			holder = (CartViewHolder) view.getTag();
		}

		// Populate values.
		final CartViewHolder itemHolder = holder;
		
		// getImageUrl() must not return null. An empty URL hides the image instead of starting a
		// load.
		if (!cartItem.getMenuItem().getImageUrl().isEmpty()) {
			// A recycled row may have hidden its image for an earlier item.
			holder.itemImage.setVisibility(View.VISIBLE);
			Glide.with(context)
					.load(cartItem.getMenuItem().getImageUrl())
					.centerCrop()
					.dontAnimate()
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean firstResource) {
							// Returning false lets Glide go on to place the result, or its error
							// handling, on the target itself.
							return false;
						}

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean firstResource) {
							// hide the image when it can't be loaded
							itemHolder.itemImage.setVisibility(View.GONE);
							return false;
						}
					})
					.into(holder.itemImage);
		} else {
			holder.itemImage.setVisibility(View.GONE);
		}

		holder.quantityText.setText(String.valueOf(cartItem.getQuantity()));
		holder.nameText.setText(cartItem.getMenuItem().getName());
		holder.priceText.setText(AppUtils.formatCurrency(cartItem.getTotalPrice()));

		// A new layout manager and CartOptionAdapter are made on every bind, because the options
		// and the cart position belong to the item now bound to this row.
		LinearLayoutManager manager = new LinearLayoutManager(context);
		CartOptionAdapter optionAdapter = new CartOptionAdapter(context, cartItem, position);

		holder.optionsList.setLayoutManager(manager);
		holder.optionsList.setAdapter(optionAdapter);
		String instructions = cartItem.getInstructions();
		// getInstructions() must not be null. An empty note sets empty text, which clears any note
		// left by a recycled row.
		holder.noteText.setText(instructions.isEmpty() ? "" :
				context.getString(R.string.cart_special_note, cartItem.getInstructions())
		);

		// The panel can only be tapped while it is visible, which is only in edit mode. context
		// must be a CartActivity or the casts throw ClassCastException. When the last item goes,
		// onCartEmptied runs before onCartChanged. Because the list is shared, the adapter's count
		// drops at once.
		holder.optionsLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Cart.getInstance().items.remove(cartItem);
				if(Cart.getInstance().getItems().size() == 0){
					((CartActivity) context).onCartEmptied();
				}
				((CartActivity) context).onCartChanged();
				notifyDataSetChanged();
			}
		});

		// Visibility is set in both branches because a recycled row may still carry the state of
		// another item.
		if(((CartItem)cartItems.get(position)).isEditMode()){
			holder.optionsLayout.setVisibility(View.VISIBLE);
		}else{
			holder.optionsLayout.setVisibility(View.GONE );
		}

		// position is the value captured at this bind. After a removal the listener only gets the
		// new index once notifyDataSetChanged rebinds the row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(cartItem, position);
			}
		});

		return view;
	}

	private class CartViewHolder {
		LinearLayout itemLayout;
		LinearLayout optionsLayout;
		ImageView itemImage;
		TextView quantityText;
		TextView nameText;
		TextView noteText;
		TextView priceText;
		RecyclerView optionsList;
	}
}
