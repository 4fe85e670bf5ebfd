/*
 * Holds one image URL, which is null when the JSON has no url field.
 */
package app.media;

import org.json.JSONObject;

/**
 * One image of a location or an item: {"url": ...}.
 */
public class Media {
    private final String url;

    public Media(JSONObject json) {
        this.url = json.optString("url", null);
    }

    public String getUrl() {
        return url;
    }
}
