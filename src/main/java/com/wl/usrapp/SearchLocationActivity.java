/*
 * Finds store locations within a set distance of a point and shows them, nearest first, in a list
 * and as numbered map markers. The point comes from the comma-separated Constants.locationKey, the
 * current location, an address from the search dialog that is geocoded, or the device's first
 * location fix. Every source ends in searchNearby, which refills results and goes on through
 * sortByDistance to updateMarkers. The map arrives asynchronously, so onMapReady runs
 * updateMarkers again for results found earlier. Picking a location from the list or a marker's
 * info window makes it the app's current location, after a cart-clearing warning when needed, and
 * opens MainActivity.
 */
package com.wl.usrapp;

import app.checkout.OrderClickListener;
import app.checkout.OrderListAdapter;

import app.cart.AppManager;
import app.cart.Cart;
import app.cart.LocationDetail;
import app.cart.MapMarkerData;
import app.order.AppUtils;
import app.order.ErrorCallback;
import app.order.LocationSearchDialog;

import app.callback.Callback;
import app.dialogs.ProgressDialog;

import app.config.Colors;
import config.Constants;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchLocationActivity extends BaseActivity implements OrderClickListener, OnMapReadyCallback, LocationSearchDialog.OnLocationChosenListener, LocationListener {
    /**
     * Raw list of LocationDetail shared with the list adapter; searchNearby refills it in place
     * and refreshAdapter tells the adapter.
     */
    ArrayList results = new ArrayList();
    LinearLayout listPanel, mapPanel, bottomPanel;
    TextView resultLabel;
    ImageView hideListButton, showListButton;
    Dialog searchDialog;
    /**
     * Sum of the header, bottom panel and toolbar heights; 0 means it has not been computed yet.
     */
    int cachedPanelHeight = 0;
    OrderListAdapter resultAdapter;
    ProgressDialog loadingDialog;

    protected LocationManager locationManager;

    /**
     * Null until onMapReady; updateMarkers draws only once it is set.
     */
    private GoogleMap map;

    // Called once the map fragment has created the map.
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        if (map == null) {
            Log.d("SearchLocationActivity", "unable to create maps");
            return;
        }
        // normal map type
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.map.getUiSettings().setZoomControlsEnabled(true);

        // The my-location layer is turned on only when fine location is granted; coarse alone
        // leaves it off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }
        // On a tap on a marker's info window, the string form of its tag is looked up as a location id. An unknown
        // id is ignored.
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String locationId = marker.getTag().toString();
                LocationDetail location = AppManager.findLocation(locationId);
                if (location != null) {
                    selectLocation(location);
                }
            }
        });
        // Draws any results found before the map was ready, such as those from onCreate.
        updateMarkers();
    }

    void requestLocation() {
        // A permission request is made only when neither fine nor coarse location is granted. With
        // only coarse granted, updates come from the network provider alone.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            // The loading dialog is closed in both branches because the position now arrives
            // later, through onLocationChanged or after onRequestPermissionsResult.
            loadingDialog.dismiss();
        } else {
            loadingDialog.dismiss();
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The providers are asked with no minimum time or distance. The first fix that
            // arrives in onLocationChanged removes these updates.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    void navigateToLocation(LocationDetail location) {
        // Setting the current location reports back through the callback, so the loading dialog
        // stays up until then. startActivity is called without finish.
        loadingDialog.show();
        AppManager.setCurrentLocation(location, new Callback() {
            @Override
            public void onResult(ArrayList args, String error) {
                loadingDialog.dismiss();
                if (error != null) {
                    AppUtils.buildAlertDialog(context, "Error", error, "Ok").show();
                    return;
                }
                startActivity(new Intent(context, MainActivity.class));
            }
        });
    }

    void showClearCartWarning(LocationDetail target) {
        final LocationDetail location = target;
        // The count comes from getTotalQuantity. Ok clears the cart and navigates; Cancel leaves
        // both the cart and this screen as they are.
        new AlertDialog.Builder(this).setTitle("Alert")
                .setMessage(Cart.getInstance().getTotalQuantity() + " items from the cart will be cleared. Do you want to navigate away?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Cart.getInstance().clearCart();
                        navigateToLocation(location);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {

                    }
                }).show();
    }

    void setupPanels() {
        ViewGroup.LayoutParams params;
        params = mapPanel.getLayoutParams();
        // Splits the height left after the header, bottom panel and toolbar evenly between map and
        // list. Example: a 1920-pixel screen with 320 pixels of panels gives each 960 - 160 = 800.
        params.height = getScreenHeight() / 2 - (getPanelHeight() / 2);
        mapPanel.setLayoutParams(params);
        mapPanel.setVisibility(View.VISIBLE);

        params = listPanel.getLayoutParams();
        params.height = getScreenHeight() / 2 - (getPanelHeight() / 2);
        listPanel.setLayoutParams(params);
        listPanel.setVisibility(View.VISIBLE);

        showListButton.setEnabled(true);
        hideListButton.setEnabled(true);
    }

    int getPanelHeight() {
        // Computed on first use; += on a zero field acts as plain assignment. A sum of 0 leaves
        // the field at 0, so the next call computes it again.
        if (cachedPanelHeight == 0) {
            cachedPanelHeight += headerLayout.getLayoutParams().height + bottomPanel.getLayoutParams().height;
            cachedPanelHeight += getToolbarHeight();
        }
        return cachedPanelHeight;
    }

    /**
     * From the split view this gives the list the whole free height and hides the map, e.g. 1920 -
     * 320 = 1600. When the map is full height (hide button disabled and list gone), it returns to
     * the split view instead.
     */
    void showMapPanel() {
        if (!hideListButton.isEnabled() && listPanel.getVisibility() == View.GONE) {
            setupPanels();
        } else {

            ViewGroup.LayoutParams params;

            params = listPanel.getLayoutParams();
            params.height = getScreenHeight() - getPanelHeight();
            listPanel.setLayoutParams(params);
            showListButton.setEnabled(false);
            mapPanel.setVisibility(View.GONE);
        }
    }

    /**
     * From the split view this gives the map the whole free height and hides the list. When the
     * list is full height (show button disabled and map gone), it returns to the split view
     * instead.
     */
    void showListPanel() {
        if (!showListButton.isEnabled() && mapPanel.getVisibility() == View.GONE) {
            setupPanels();
        } else {

            hideListButton.setEnabled(false);
            ViewGroup.LayoutParams params;
            params = mapPanel.getLayoutParams();
            params.height = getScreenHeight() - getPanelHeight();
            mapPanel.setLayoutParams(params);
            listPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // hideListButton enlarges the map and showListButton enlarges the list; pressing the other
        // button from a full-height state restores the split.
        switch (view.getId()) {
            case R.id.hideListButton:
                showListPanel();
                break;
            case R.id.showListButton:
                showMapPanel();
                break;
            case R.id.locationSearchButton:
                searchDialog.show();
                break;
        }
    }

    private void initViews() {
        listPanel = (LinearLayout) findViewById(R.id.listPanel);
        mapPanel = (LinearLayout) findViewById(R.id.mapPanel);
        bottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);

        hideListButton = (ImageView) findViewById(R.id.hideListButton);
        hideListButton.setColorFilter(Color.WHITE);
        hideListButton.setOnClickListener(this);

        showListButton = (ImageView) findViewById(R.id.showListButton);
        showListButton.setColorFilter(Color.WHITE);
        showListButton.setOnClickListener(this);

        resultLabel = (TextView) findViewById(R.id.resultLabel);

        ImageView searchButton = (ImageView) findViewById(R.id.locationSearchButton);
        searchButton.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.resultList);
        // The adapter holds this same results list, so in-place changes appear after
        // notifyDataSetChanged.
        resultAdapter = new OrderListAdapter(this, results);
        resultAdapter.listener = this;
        listView.setAdapter(resultAdapter);

        setupPanels();
    }

    void resetLocation() {
        // Closes the search dialog while a device position is requested.
        requestLocation();
        if (searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
    }

    void refreshAdapter() {
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.locationToolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ViewStub main = (ViewStub) findViewById(R.id.mainStub);
        main.setLayoutResource(R.layout.location_content);
        main.inflate();

        setupNavList((ListView) findViewById(R.id.sideListView), "SearchLocation");
        setNavMode(NavMode.None);
        setBackVisible(false);

        initViews();
        createSearchDialog();

        // Created before the searches below, because updateResultLabel and updateMarkers dismiss
        // it. searchDialog likewise exists before it is shown or dismissed here.
        loadingDialog = ProgressDialog.show(context,
                "", false, false,
                null);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().
                findFragmentById(R.id.mMap);

        // The map is delivered later to onMapReady, so searches made in onCreate finish while map
        // is still null.
        mapFragment.getMapAsync(this);

        String savedLocationInfo = Constants.locationKey;

        // A non-empty key is read as comma-separated latitude, longitude and two label parts, so
        // it needs at least four fields. A latitude or longitude of exactly 0 skips the search.
        // Otherwise the search dialog opens, and stores near any current location are listed
        // meanwhile.
        if (!savedLocationInfo.isEmpty()) {
            searchDialog.dismiss();
            String[] tokens = savedLocationInfo.split(",");
            double lat = Double.parseDouble(tokens[0]),
                    lng = Double.parseDouble(tokens[1]);
            if (lat != 0 && lng != 0) {
                searchNearby(new LatLng(lat, lng));
                updateResultLabel(tokens[2] + ", " + tokens[3]);
            }
        } else {
            searchDialog.show();

            LocationDetail location = AppManager.getCurrentLocation();
            if (location != null) {
                searchNearby(new LatLng(location.getLocation().getLatitude(), location.getLocation().getLongitude()));
                updateResultLabel(location.getCity() + ", " + location.getState());
            }
        }

    }

    void updateMarkers() {
        // Until onMapReady receives the map, only the loading dialog is closed. The markers are drawn when
        // the map arrives.
        if (map == null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            return;
        }
        map.clear();
        refreshAdapter();
        if (results.isEmpty()) {
            loadingDialog.dismiss();
            return;
        }
        // Markers are numbered from 1 in the order toMapItems returns. Each snippet is stored as
        // the marker tag, which the info-window listener in onMapReady looks up as a location id.
        ArrayList mapItems = AppUtils.toMapItems(results);

        int itemCount = 0;
        while (itemCount < mapItems.size()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View pinView = inflater.inflate(R.layout.view_marker, null);
            TextView numberText = (TextView) pinView.findViewById(R.id.markerNumberText);
            ImageView pinImage = (ImageView) pinView.findViewById(R.id.markerImage);
            pinImage.setColorFilter(Colors.PRIMARY);
            numberText.setText("" + (itemCount + 1));

            MapMarkerData item = (MapMarkerData) mapItems.get(itemCount);
            MarkerOptions options = new MarkerOptions();
            options.position(item.getPosition());
            options.title(item.getTitle());

            // Each pin is the inflated marker view, tinted with the primary color and captured as
            // a bitmap icon.
            Bitmap bitmap = AppUtils.captureViewBitmap(this, pinView);
            options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            Marker mark = map.addMarker(options);
            mark.setTag(item.getSnippet());
            itemCount++;
        }
        ArrayList items = AppUtils.toMapItems(results);
        // results is not empty at this point, so there is a first item to centre the camera on.
        moveCamera(((MapMarkerData) items.get(0)).getPosition());
        loadingDialog.dismiss();
    }

    void moveCamera(LatLng latLng) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)              // Sets the center of the map to location user
                .zoom(8.5f)                // Sets the zoom
                .bearing(90)                   // Sets the orientation of the camera to east
                .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                .build();                   // Creates a CameraPosition from the builder
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix starts a new request. A real fix replaces the results with stores near the
        // device, labels them "You", then stops further updates.
        if (location == null) {
            requestLocation();
        } else {
            searchDialog.dismiss();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            moveCamera(latLng);
            searchNearby(latLng);
            updateResultLabel("You");
            locationManager.removeUpdates(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates still asked for when the screen goes, with no fix yet, are removed here.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The provider and status callbacks only print to standard output.
        System.out.println("Provider = " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        System.out.println("Provider = " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.out.println("Provider = " + provider + "Status = " + status);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores the request code and grantResults. It checks the first permission again (a
        // cancelled request has none) and starts the same updates as requestLocation.
        if (permissions.length > 0 && ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    public void searchNearby(LatLng location) {
        // Each call starts from an empty list, and locations without coordinates are skipped.
        // Location.distanceTo gives meters, which are converted to miles only for the limit check.
        // The meters are stored on the shared LocationDetail for sortByDistance to read.
        results.clear();
        ArrayList locations = AppManager.getLocations();
        for (LocationDetail loc : (ArrayList<LocationDetail>) locations) {
            if (loc.location == null) continue;

            Location source = new Location("");
            source.setLatitude(loc.location.getLatitude());
            source.setLongitude(loc.location.getLongitude());

            Location dest = new Location("");
            dest.setLatitude(location.latitude);
            dest.setLongitude(location.longitude);

            double distance = source.distanceTo(dest);
            double distanceInMiles = Constants.METERS_TO_MILES * distance;
            // Strictly less than, so a location at exactly MAX_SEARCH_DISTANCE miles is left out.
            if (distanceInMiles < Constants.MAX_SEARCH_DISTANCE) {
                loc.distance = distance;
                results.add(loc);
            }
        }
        sortByDistance();
    }

    public void searchAddress(String address) {
        try {
            Context c = this;
            // A null position is turned into an IOException so it takes the same toast path as a
            // geocoding error. A found position is searched and labelled with the text that was
            // sent. The outer catch covers only exceptions thrown while starting the call.
            AppUtils.geocodeAddress(this, address, new ErrorCallback() {
                @Override
                public void onSuccess(Object args) {
                    handleLocation((LatLng) args);
                }

                void handleLocation(LatLng location) {
                    try {
                        if (location == null) {
                            throw new IOException("Could not found searched Address!");
                        }

                        searchNearby(location);
                        updateResultLabel(address);
                    } catch (IOException e) {
                        loadingDialog.dismiss();
                        AppUtils.showToast(c, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onError(String e) {
                    loadingDialog.dismiss();
                    AppUtils.showToast(c, e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    void sortByDistance() {
        // Ascending by meters, so 1200 comes before 5000. Sorting then redraws the markers and
        // refreshes the list.
        Collections.sort(results, new Comparator() {
            public int compareDistance(LocationDetail a, LocationDetail b) {
                return Double.compare(a.distance, b.distance);
            }

            @Override
            public int compare(Object a, Object b) {
                return compareDistance((LocationDetail) a, (LocationDetail) b);
            }
        });
        updateMarkers();
    }

    void updateResultLabel(String address) {
        // Only a count above 1 takes the plural. Three results near "Austin, USA" give "3
        // locations near Austin, USA", while 0 or 1 gives "location". An empty address drops the
        // "near" part. Most search paths close the loading dialog here.
        int resultCount = results.size();
        String locationString = resultCount > 1 ? "locations " : "location ";
        String resultString = !address.isEmpty() ? resultCount + " " + locationString + "near " + address : resultCount + " " + locationString;
        resultLabel.setText(resultString);
        loadingDialog.dismiss();
    }

    void selectLocation(LocationDetail location) {
        // Set current location
        if (AppManager.getCurrentLocation() != null && !location.getObjectId().equals(AppManager.getCurrentLocation().getObjectId())) {
            // If the user previously added items to his cart but hadn't done check-out,
            // this is the point that he's changing his place.
            if (Cart.getInstance().getItemCount() > 0) {
                showClearCartWarning(location);
                return;
            }
        }
        // With no current location, the same location, or an empty cart, it navigates at once.
        navigateToLocation(location);
    }

    void createSearchDialog() {
        // The dialog sends choices to onLocationChosen through listener; this one dialog object is
        // shown and dismissed throughout.
        LocationSearchDialog searchView = new LocationSearchDialog();
        searchDialog = searchView.buildDialog(this);
        searchView.listener = this;
    }

    @Override
    public void onLocationChosen(String city, String zipcode, String address) {
        loadingDialog.show();
        // All three fields empty falls back to the device position. A city wins over the rest,
        // e.g. "Austin" becomes "Austin, USA". Zip and address are used only together, as
        // "zip,address", and any other mix geocodes an empty string.
        boolean shouldReset = city.isEmpty() && zipcode.isEmpty() && address.isEmpty();
        if (shouldReset) {
            resetLocation();
            return;
        }

        String addressString = "";
        if (!city.isEmpty()) {
            addressString = city + ", USA";
        } else if (!zipcode.isEmpty() && !address.isEmpty()) {
            addressString = zipcode + "," + address;
        }
        searchAddress(addressString);
    }

    @Override
    public void onOrderClick(LocationDetail location) {
        selectLocation(location);
    }
}
