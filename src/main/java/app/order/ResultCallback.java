package app.order;

/**
 * GeocodeTask passes a JSONObject to onSuccess and an empty reason to onError.
 */
public interface ResultCallback {
    public void onSuccess(Object obj);
    public void onError(String message, String reason);
}
