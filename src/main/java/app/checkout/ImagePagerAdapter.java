/*
 * Shows a swipeable set of images, one page per URL string in imageUrls, each loaded into its
 * ImageView by Glide. instantiateItem inflates a page, inserts it into the ViewPager and returns
 * the page view itself as the key. isViewFromObject matches that key by identity, and destroyItem
 * removes it. Tapping any page opens ImageActivity with the whole URL list.
 */
package app.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.wl.usrapp.ImageActivity;
import com.wl.usrapp.MainActivity;
import com.wl.usrapp.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    ArrayList imageUrls;
    Activity activity;

    public ImagePagerAdapter(Activity activity, ArrayList imageUrls) {

        this.imageUrls = imageUrls;
        this.activity = activity;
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
        View pageView = inflater.inflate(R.layout.layout_slide_item, null);
        ImageView imageView = pageView.findViewById(R.id.image);

        // The default store drawable is set before Glide loads the URL only when the host
        // activity's local class name equals MainActivity's simple name.
        if (activity.getLocalClassName().equals(MainActivity.class.getSimpleName()))
            imageView.setImageResource(R.drawable.ic_default_store);

        Glide.with(activity)
                .load((String)imageUrls.get(position))
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrls == null || imageUrls.isEmpty())
                    return;

                Intent intent = new Intent(activity, ImageActivity.class);
                // The whole list is sent, not the tapped URL, so the tapped position is not passed
                // on.
                intent.putExtra("imageUrlArrayList", imageUrls);
                activity.startActivity(intent);
            }

        });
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
