// Stand-in for the Google Maps Android SDK (a renderer and a host service, not rebuilt here):
// only the members the app calls. See stubs/java/README.md.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
