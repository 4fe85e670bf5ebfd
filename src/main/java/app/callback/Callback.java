/*
 * Completion hook that an asynchronous job calls once, with a result list and an error message.
 */
package app.callback;

import java.util.ArrayList;

/**
 * Completion of an asynchronous job: the result list (often null) and an error message, null on
 * success.
 */
public interface Callback {
    void onResult(ArrayList result, String error);
}
