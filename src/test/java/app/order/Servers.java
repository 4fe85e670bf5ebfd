/*
 * Helpers for tests that talk to the servers. await pumps the Robolectric main looper until a
 * condition holds. signUp makes a fresh Parse user who stays signed in. post sends raw JSON with
 * the Parse headers, and setBillingPays uses it to make billing pay or refuse.
 */
package app.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.cart.CurrentUser;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Test helpers for the servers of stubs/ (started by stubs/start.sh). */
public class Servers {
    /** Runs the main looper until the condition holds (answers from the servers arrive there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds with a failed assertion reading timed out.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, where answers are delivered, then sleeps
            // briefly so background work can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs a new user up with Parse and leaves it signed in. */
    public static CurrentUser signUp() throws Exception {
        CurrentUser user = new CurrentUser();
        // A random eight-character prefix gives every sign-up its own username, since Parse
        // usernames must be unique.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret1");
        user.setName("Test User");
        user.setPhoneNumber("2175550199");
        user.signUp();
        return user;
    }

    /** The test's own call that sets the billing stand-in to pay (or not). */
    public static void setBillingPays(boolean pay) throws Exception {
        post("/test/billing", "{\"pay\":" + pay + "}", null);
    }

    /** POSTs to the servers; a session token, when given, goes in Parse's header. */
    public static String post(String path, String json, String sessionToken) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:1337" + path)
                .header("X-Parse-Application-Id", "usrapp").header("X-Parse-Client-Key", "usrapp-client")
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (sessionToken != null) {
            request.header("X-Parse-Session-Token", sessionToken);
        }
        // The body is read inside try-with-resources, before the response is closed.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }
}
