package app.order;

import T9.t_2;
import T9.w_2;
import T9.x_2;
import T9.z_2;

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
    public static final w_2 jsonMediaType = w_2.f("application/json; charset=utf-8");
    public static final t_2 defaultHeaders = new t_2.a_2()
            .g("X-WL-Web-Key", "TEST-123").d();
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

    protected z_2 buildRequest(String url) {
        return new z_2.a_2()
                .f(defaultHeaders)
                .p(url).a();
    }

    /**
     * Same three settings as OrderApi's client, but at five minutes each.
     */
    protected x_2 buildClient() {
        return new x_2.a_2()
                .b(5, TimeUnit.MINUTES)
                .L(5, TimeUnit.MINUTES)
                .H(5, TimeUnit.MINUTES)
                .a();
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
