/*
 * Shows the image URLs passed in the intent as a swipeable pager with a circle indicator, inside
 * the base screen with a back button and no titles.
 */
package com.wl.usrapp;

import app.checkout.ZoomImagePagerAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ImageActivity extends BaseActivity{

    @Override
    protected void setupHeader() {
        super.setupHeader();
        navButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);

    }

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        View view = getLayoutInflater().inflate(R.layout.content_image, null);
        layout.addView(view);

        setBackVisible(true);
        setTitles(null, null);
        setNavMode(NavMode.None);


        Bundle extras = getIntent().getExtras();
        // The intent must carry extras, because getExtras returns null without them; the URL list
        // is read under the key "imageUrlArrayList".
        ArrayList<String> imageUrls = extras.getStringArrayList("imageUrlArrayList");

        ViewPager viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        ZoomImagePagerAdapter adapter = new ZoomImagePagerAdapter(this, imageUrls, null, "");

        viewPager.setAdapter(adapter);
        // Starts on the first image, then links the indicator to the pager.
        viewPager.setCurrentItem(0);
        indicator.setViewPager(viewPager);
    }

}
