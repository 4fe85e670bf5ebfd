package app.order;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Base for tasks that request url and report through ResultCallback.
 */
public abstract class JsonPostTask extends AsyncTask<JSONObject, Void, Void> {
    /**
     * Same media type and header set as OrderApi. buildRequest attaches only the header set.
     */
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final Headers defaultHeaders = new Headers.Builder()
            .add("X-WL-Web-Key", "TEST-123").build();
    protected final ResultCallback callback;
    protected Handler handler;
    protected final boolean postToMainThread;
    public String url;

    public JsonPostTask(String url, ResultCallback callback, boolean postToMainThread) {
        this.url = url;
        this.callback = callback;
        // handler exists only when postToMainThread is true. Subclasses must check that flag
        // before posting to it.
        if (postToMainThread) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        this.postToMainThread = postToMainThread;
    }

    protected Request buildRequest(String url) {
        return new Request.Builder()
                .headers(defaultHeaders)
                .url(url).build();
    }

    /**
     * Same three settings as OrderApi's client, but at five minutes each.
     */
    protected OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .build();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
