package app.order;

import T9.B_2;
import T9.e_2;
import T9.f_2;
import T9.x_2;
import T9.z_2;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests url and hands the parsed JSON object to callback. With postToMainThread set, delivery
 * happens on the main thread.
 */
public class GeocodeTask extends JsonPostTask {
    private static final String TAG = "W8.f";

    public GeocodeTask(String url, ResultCallback callback, boolean postToMainThread) {
        super(url, callback, postToMainThread);
    }

    @Override
    protected Void doInBackground(JSONObject... jsonObjects) {
        requestJson(this.url);

        return null;
    }

    public void requestJson(String url) {
        z_2 request = buildRequest(url);
        x_2 client = buildClient();
        client.y(request).G(new f_2() {
            @Override
            public void b(e_2 request, final IOException e) {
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
            public void a(e_2 request, B_2 response) {
                try {
                    // A body that is not a JSON object is only logged, so callback then gets
                    // neither onSuccess nor onError.
                    final JSONObject json = new JSONObject(response.c().j());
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
                    e.printStackTrace();
                }
            }
        });
    }
}
