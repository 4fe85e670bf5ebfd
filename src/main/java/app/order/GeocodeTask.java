package app.order;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests url and hands the parsed JSON object to callback. With postToMainThread set, delivery
 * happens on the main thread.
 */
public class GeocodeTask extends JsonPostTask {
    private static final String TAG = "GeocodeTask";

    public GeocodeTask(String url, ResultCallback callback, boolean postToMainThread) {
        super(url, callback, postToMainThread);
    }

    @Override
    protected Void doInBackground(JSONObject... jsonObjects) {
        requestJson(this.url);

        return null;
    }

    public void requestJson(String url) {
        Request request = buildRequest(url);
        OkHttpClient client = buildClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.d(TAG, e.getMessage());
                e.printStackTrace();
                if (postToMainThread) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e.getMessage(), "");
                        }
                    });
                } else {
                    callback.onError(e.getMessage(), "");
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A body that is not a JSON object goes to callback.onError, as a failed call
                    // does.
                    final JSONObject json = new JSONObject(response.body().string());
                    if (postToMainThread) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(json);
                            }
                        });

                    } else {
                        callback.onSuccess(json);
                    }
                } catch (JSONException e) {
                    onFailure(call, new IOException(e.getMessage(), e));
                }
            }
        });
    }
}
