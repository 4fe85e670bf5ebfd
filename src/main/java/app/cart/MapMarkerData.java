/*
 * Holds a map marker's snippet, title and position, set once in the constructor and only read
 * after that; toString omits the snippet.
 */
package app.cart;

import com.google.android.gms.maps.model.LatLng;

public class MapMarkerData {

    private String snippet;
    private String title;
    private LatLng position;

    public MapMarkerData(String snippet, String title, LatLng position) {
        this.snippet = snippet;
        this.title = title;
        this.position = position;
    }


    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "CustomMarkerData{" +
                "title='" + title + '\'' +
                ", latLng=" + position +
                '}';
    }
}
