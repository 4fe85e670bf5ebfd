/*
 * Fills a ListView with product rows from the caller's list, showing image, name, price and
 * description, and opens the product's detail screen on tap. Rows are recycled through a holder
 * kept in the view's tag. Each bind resets the image visibility and all texts, so no value from an
 * earlier product remains in a reused row.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cart.ItemDetail;
import app.order.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.graphics.drawable.Drawable;
import com.wl.usrapp.ItemDetailActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

	private ArrayList products;
	private Context context;

	
	private LayoutInflater inflater = null;

	@SuppressWarnings({ "rawtypes" })
	public ProductListAdapter(Context c, final ArrayList products, String terminal) {
		this.context = c;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		// The caller's list is kept by reference. Changes the caller makes to it show once
		// notifyDataSetChanged is called.
		this.products = products;
	}


	@Override
	public ItemDetail getItem(int pos) {
		return (ItemDetail) products.get(pos);
	}


	@Override
	public int getCount() {
		return products.size();
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	// Method to populate a single product row layout.
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ProductViewHolder holder;

        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // holder from its tag.
        if (view == null) 
		{
			view = inflater.inflate(R.layout.row_product, parent, false);

			holder = new ProductViewHolder();
			
			holder.rowLayout = view.findViewById(R.id.productRowLayout);
			holder.productImage = view.findViewById(R.id.productImage);			
			holder.titleText = view.findViewById(R.id.productTitle);
			holder.priceText = view.findViewById(R.id.productPrice);
			holder.subtitleText = view.findViewById(R.id.productSubtitle);

			view.setTag(holder);
		} 
		else 
		{
			holder = (ProductViewHolder) view.getTag();
		}

		// Populate values.
		ItemDetail product = (ItemDetail) products.get(position);

		final ProductViewHolder productHolder = holder;
		
		// An image is loaded only when the first media item and its URL are both non-null;
		// otherwise the image view is hidden.
		if (product.getFirstMedia() != null && product.getFirstMedia().getUrl() != null) {
			Glide.with(context)
					.load(product.getFirstMedia().getUrl())
					.centerCrop()
					.dontAnimate()
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean firstResource) {
							return false;
						}

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean firstResource) {
							// hide the image when it can't be loaded
							productHolder.productImage.setVisibility(View.GONE);
							return false;
						}
					})
					.into(holder.productImage);
			// This is set after into(), so a row that an earlier failed load hid is shown again
			// for this product. If this load fails, the listener hides it again.
			holder.productImage.setVisibility(View.VISIBLE);
		} else {
			holder.productImage.setVisibility(View.GONE);
		}

		holder.titleText.setText(product.getName());
		holder.priceText.setText(AppUtils.formatCurrency(product.getPrice()));
		holder.subtitleText.setText(product.getDescription());

		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open the product's detail screen.
				Intent intent = new Intent(context, ItemDetailActivity.class);
				// The product is looked up when the tap happens, using the position from this
				// bind. FLAG_ACTIVITY_NEW_TASK lets the activity start even when context is not an
				// Activity.
				intent.putExtra("item_id", ((ItemDetail)products.get(position)).getId());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		return view;
	}

	private class ProductViewHolder {
		LinearLayout rowLayout;
		ImageView productImage;
		TextView titleText;
		TextView priceText;
		TextView subtitleText;
	}
}
