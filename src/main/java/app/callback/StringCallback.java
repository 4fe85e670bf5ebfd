/*
 * Completion hook for a job that yields one string: onResult on success, onError with a message on
 * failure.
 */
package app.callback;

/**
 * Completion of an asynchronous job that yields one string.
 */
public interface StringCallback {
    void onResult(String result);

    void onError(String errorMessage);
}
