package app.order;

/**
 * Unlike ResultCallback, onError carries only a message and no reason.
 */
public interface ErrorCallback {
    public void onSuccess(Object location);
    public void onError(String message);
}
