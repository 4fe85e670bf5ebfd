/*
 * Turns a JSON array of image objects into Media entries in their original order. The no-argument
 * constructor gives an empty collection.
 */
package app.media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The images of a "mediaArray": entries are {"url": ...} objects; entries without a url are left
 * out.
 */
public class MediaCollection {
    private final ArrayList<Media> mediaItems = new ArrayList<>();

    public MediaCollection() {
    }

    public MediaCollection(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped too, so every kept Media came from an
            // object that had a url field.
            if (item != null && item.optString("url", null) != null) {
                mediaItems.add(new Media(item));
            }
        }
    }

    public ArrayList<Media> getMediaItems() {
        return mediaItems;
    }

    /** The image URLs, in order. */
    public ArrayList<String> getList() {
        ArrayList<String> urls = new ArrayList<>();
        for (Media media : mediaItems) {
            urls.add(media.getUrl());
        }
        return urls;
    }
}
