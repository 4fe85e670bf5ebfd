/*
 * Shows zoomable images, one page per URL in imageUrls, each in a SubsamplingScaleImageView. Glide
 * decodes each URL as a Bitmap into a CustomTarget whose onResourceReady passes it to the view
 * through ImageSource.bitmap. When an item is given, tapping a page opens ImageActivity with the
 * item id and mapKey rather than the URLs. Each page view is also its own key, matched by identity
 * and removed in destroyItem.
 */
package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.wl.usrapp.ImageActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

import app.cart.ItemDetail;

public class ZoomImagePagerAdapter extends PagerAdapter {
    ArrayList imageUrls;
    Activity activity;
    int zoomLevel;
    String mapKey;
    ItemDetail item;

    public ZoomImagePagerAdapter(Activity activity, ArrayList imageUrls, ItemDetail item, String mapKey) {

        this.imageUrls = imageUrls;
        this.activity = activity;
        this.zoomLevel = 1;
        this.mapKey = mapKey;
        this.item = item;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pageView = inflater.inflate(R.layout.layout_zoomable_slide_item, null);

        SubsamplingScaleImageView imageView = pageView.findViewById(R.id.image);
        imageView.setBackground(null);
        // Without an item, pages have no tap action.
        if (item != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("item_id", item.getId());
                    intent.putExtra("mapKey", mapKey);
                    intent.putExtra("imageurl", "");
                    activity.startActivity(intent);
                }
            });
        }
        // A null URL leaves the page without an image, because no request is started.
        if (imageUrls.get(position) != null) {
            Glide.with(activity)
                    .asBitmap()
                    .load((String) imageUrls.get(position))
                    .into(new CustomTarget() {
                        // The asBitmap call above makes resource a Bitmap here, so the cast holds.
                        @Override
                        public void onResourceReady(Object resource, Transition transition) {
                            showBitmap((Bitmap) resource, transition);
                        }

                        // Nothing happens when the request is cleared, so the view keeps the image
                        // it last showed.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }

                        public void showBitmap(Bitmap resource, Transition transition) {

                            imageView.setImage(ImageSource.bitmap(resource));

                        }
                    });
        }
        ((ViewPager) container).addView(pageView, 0);
        return pageView;

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state; pages are recreated from imageUrls.
        return null;
    }
}
