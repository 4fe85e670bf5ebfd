/*
 * Shows the storefront screen for AppManager's current location. The screen has an image pager, a
 * logo, the name and address, an open/closed indicator and a collapsible details list. onCreate
 * sets the layout, fills the ViewStub with my_list_view and wires the drawer list, then initViews
 * binds every view and listener. Taps reach toggleDetails, openMaps, callPhone or openWebsite,
 * either through onClick with this activity as listener or through anonymous listeners. A phone
 * call first needs the CALL_PHONE runtime permission, and onRequestPermissionsResult starts the
 * prebuilt callIntent once it is granted. Checkout shows a progress dialog for three seconds
 * before starting the intent from Colors.createIntent.
 */
package com.wl.usrapp;

import app.cart.AppManager;
import app.checkout.ImagePagerAdapter;
import app.checkout.StoreInfoAdapter;
import app.order.AppUtils;

import app.config.Colors;
import app.media.MediaCollection;
import app.dialogs.ProgressDialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MainActivity extends BaseActivity
{
    ImageView headerImage;

    TextView titleText;
    TextView subtitleText;
    TextView statusText;

    LinearLayout notificationsLayout;

    LinearLayout detailsLayout;

    LinearLayout infoButtonLayout;

    /**
     * Request code that tags the CALL_PHONE permission request. Being final with a constant
     * initializer, it is a constant variable, so it can serve as a case label in
     * onRequestPermissionsResult.
     */
    private final int callRequestCode = 1;

    /**
     * Built when the activity object is constructed, before onCreate, so the current location must
     * already be non-null then. The number is read once, and later changes to the user's phone do
     * not reach this intent.
     */
    Intent callIntent = new Intent(Intent.ACTION_CALL,
            Uri.parse("tel:" + AppManager.getCurrentLocation().getPhoneNumber()));

    /**
     * Set to this at the start of onCreate and null before then; initViews passes it to
     * StoreInfoAdapter and Glide, so it must be assigned first.
     */
    Context context;

    /**
     * Must run after onCreate has set the layout and inflated the stub, or findViewById returns
     * null for these ids. It calls AppManager.getCurrentLocation() many times and assumes it never
     * returns null.
     */
    private void initViews() {
        headerImage = findViewById(R.id.image_view);
        headerImage.setColorFilter(Colors.PRIMARY);

        RelativeLayout menuButton = findViewById(R.id.list_item);
        menuButton.setOnClickListener(this);

        LinearLayout infoButton = findViewById(R.id.info_button);
        infoButton.setOnClickListener(this);

        detailsLayout = findViewById(R.id.details_layout);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDetails();
            }
        });

        infoButtonLayout = findViewById(R.id.info_button_layout);
        infoButtonLayout.setOnClickListener(this);

        Button checkoutButton = findViewById(R.id.checkout_button);
        checkoutButton.setOnClickListener(this);

        ListView detailsList = findViewById(R.id.details_list);
        StoreInfoAdapter adapter = new StoreInfoAdapter(context);
        detailsList.setAdapter(adapter);
        detailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions follow the row order of StoreInfoAdapter: 0 opens maps, 1 calls, 2
                // opens the website and 3 collapses the details; any other position does nothing.
                switch (position) {
                    case 0:
                        openMaps();
                        break;
                    case 1:
                        callPhone();
                        break;
                    case 2:
                        openWebsite();
                        break;
                    case 3:
                        toggleDetails();
                        break;
                }
            }
        });

        ImageView orderButton = findViewById(R.id.order_image);
        orderButton.setColorFilter(Colors.PRIMARY);

        View layout = findViewById(R.id.banner_type_layout);
        layout.setBackgroundColor(Colors.PRIMARY);
        checkoutButton.setBackgroundColor(Colors.PRIMARY);

        // The pager gets an adapter only when the media collection exists and has at least one
        // URL; otherwise it stays empty.
        MediaCollection mc = AppManager.getCurrentLocation().mediaArray;
        if (mc != null) {
            ArrayList<String> imageUrls = mc.getList();
            if (!imageUrls.isEmpty()) {
                ViewPager pager = findViewById(R.id.view_pager);
                ImagePagerAdapter imageAdapter = new ImagePagerAdapter(this, imageUrls);
                pager.setAdapter(imageAdapter);
            }
        }

        // Without a logo URL Glide is not called at all, so the view keeps whatever the layout
        // gives it rather than the placeholder.
        if (AppManager.getCurrentLocation().logoUrl != null) {
            ImageView logoView = findViewById(R.id.logo_view);
            Glide.with(context)
                    .load(AppManager.getCurrentLocation().logoUrl)
                    .placeholder(R.mipmap.default_logo)
                    .into(logoView);
        }

        if (AppManager.getCurrentLocation().getName() != null) {
            TextView nameView = findViewById(R.id.name_view);
            nameView.setText(AppManager.getCurrentLocation().getName());
        }

        // The address line is filled only when the first address line exists;
        // AppUtils.formatAddress builds the full text from the location.
        if (AppManager.getCurrentLocation().getAddLine1() != null) {
            TextView addressView = findViewById(R.id.address_view);
            addressView.setText(AppUtils.formatAddress(AppManager.getCurrentLocation()));
        }

        notificationsLayout = findViewById(R.id.notifications_layout);
        notificationsLayout.setOnClickListener(this);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        statusText = findViewById(R.id.status_text);

        // updateOpenStatus reads isOpenNow(), which checks the hours against the location's time.

        updateOpenStatus();
    }

    /**
     * When the permission is missing this only asks for it and returns; the call itself starts
     * later in onRequestPermissionsResult. When it is already granted, the call starts at once.
     */
    public void callPhone() {
        // Request the call permission if it has not been granted yet
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    callRequestCode);
        } else {
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was cancelled, and a denial starts nothing, so
        // the user has to tap again to be asked again.
        switch (requestCode) {
            // Other request codes fall through untouched.
            case callRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
                return;
            }
        }
    }

    /**
     * Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE, so two calls always end
     * with the layout shown or hidden.
     */
    public void toggleDetails() {
        if (detailsLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
        }
    }

    public void openMaps() {
        String name = AppManager.getCurrentLocation().name;
        // Builds a maps query from coordinates plus a label. For example latitude 40.1, longitude
        // -73.2 and name Shop give "...q=loc:40.1,-73.2 (Shop)". The name field is read directly
        // here, not through getName().
        String url = "http://maps.google.com/maps?q=loc:" + AppManager.getCurrentLocation().location.getLatitude() + "," + AppManager.getCurrentLocation().location.getLongitude() + " (" + name + ")";
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void openWebsite() {
        String url = AppManager.getCurrentLocation().getUrl();
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Shows the text "Open" with the green dot drawable, or "Closed" with the grey one, based on
     * isOpenNow() at the moment of the call.
     */
    public void updateOpenStatus() {
        TextView statusView = findViewById(R.id.status_view);
        TextView textView = findViewById(R.id.status_text_view);
        boolean isOpen = AppManager.getCurrentLocation().isOpenNow();
        textView.setText(isOpen ? "Open" : "Closed");
        int drawable = isOpen ? R.drawable.online_green : R.drawable.online_grey;
        statusView.setBackgroundResource(drawable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkout_button:
                // The Handler is created on the UI thread where onClick runs, so the runnable also
                // runs there. After 3000 ms it dismisses the dialog and opens the checkout intent.
                ProgressDialog progressDialog = ProgressDialog.show(activity, "", false, false, null);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        Intent intent = Colors.createIntent(activity);
                        startActivity(intent);
                    }
                }, 3000);
                break;
            case R.id.notifications_layout:
                Intent intent = new Intent(activity, NotificationMessages.class);
                startActivity(intent);
                break;
            // These three views all just show or hide the details layout.
            case R.id.list_item:
            case R.id.info_button:
            case R.id.info_button_layout:
                toggleDetails();
                break;
        }
    }

    /**
     * The order matters: content view first, then the toolbar and the ViewStub inflation, then the
     * drawer list. initViews runs last because it looks up views that only exist once the stub is
     * inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setupToolbar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.my_list_container);
        stub.setLayoutResource(R.layout.my_list_view);
        stub.inflate();

        ListView menuList = findViewById(R.id.drawer_list);
        setupNavList(menuList, "MainActivity");

        initViews();
    }
}
