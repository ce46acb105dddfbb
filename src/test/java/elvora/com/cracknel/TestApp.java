package elvora.com.cracknel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.BackendServer;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.fragments.main.PrivateChatFragment;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.xmpp.XmppClient;
import io.realm.Realm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the backend replacement on base_url's port, waiting on the main looper while the
 * network answers, following the activities the app starts, and pictures of screens.
 */
public final class TestApp {
    private static BackendServer backend;

    private TestApp() {
    }

    /** Starts the backend replacement once per test JVM, on the port that base_url names. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            String url = MyApplication.getInstance().getString(R.string.base_url);
            backend = BackendServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        }
        return backend;
    }

    /** A unique lower-case user name, as the chat server keeps accounts between runs. */
    public static String uniqueName(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Another device talking to the backend: JSON-RPC calls with their own session cookie. */
    public static class Client {
        private String cookie;

        public JsonObject call(String method, Object... params) throws Exception {
            backend();
            HttpURLConnection c = (HttpURLConnection) new URL(
                    MyApplication.getInstance().getString(R.string.base_url) + "/rpc").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            JsonObject body = new JsonObject();
            body.addProperty("jsonrpc", "2.0");
            body.addProperty("id", 1);
            body.addProperty("method", method);
            body.add("params", new Gson().toJsonTree(Arrays.asList(params)));
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String setCookie = c.getHeaderField("Set-Cookie");
            if (setCookie != null) cookie = setCookie.split(";")[0];
            return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        }

        /** Registers (gender m/w, Berlin) and logs in; returns the new user's id. */
        public int register(String username, String password, String gender) throws Exception {
            String md5 = HashTools.md5(password);
            call("Cracknel.Auth.registerUser", username, md5, username + "@mail.example", "1990-05-05", "de",
                    "10115", gender, "m".equals(gender) ? "w" : "m", "", "android", "", null);
            JsonObject login = call("Cracknel.Auth.login", username, md5);
            return login.getAsJsonObject("result").getAsJsonObject("data").get("userid").getAsInt();
        }
    }

    /** A registered user (gender m, Berlin) with his own device, who can also sign in on the app. */
    public static final class Someone {
        private static final String PASSWORD = "secret9";
        public final String name = uniqueName("u");
        public final Client device = new Client();
        public final int id;

        public Someone() throws Exception {
            id = device.register(name, PASSWORD, "m");
        }

        /** The call's result from this user's device. */
        public JsonElement call(String method, Object... params) throws Exception {
            return device.call(method, params).get("result");
        }

        public ProfileActivity signIn() {
            return TestApp.signIn(name, PASSWORD);
        }
    }

    /** Signs in through the app's login screen and returns the ProfileActivity it opens. */
    public static ProfileActivity signIn(String username, String password) {
        backend();
        // A fresh install: no chat session or local data left by an earlier test's user.
        XmppClient.getInstance().disconnect();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.deleteAll());
        // The system's sticky connectivity broadcast, which screens await before going online.
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AuthorizeActivity authorize = launch(AuthorizeActivity.class, new Intent());
        authorize.findViewById(R.id.cvSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) authorize.findViewById(R.id.etEmail)).setText(username);
        ((EditText) authorize.findViewById(R.id.etPassword)).setText(password);
        authorize.findViewById(R.id.cvSignIn).performClick();
        waitFor(() -> shadowOf(authorize).peekNextStartedActivity() != null);
        return next(authorize, ProfileActivity.class);
    }

    /**
     * Ends a test as the host ends the app: the chat session closes and the requests still under
     * way are dropped, so that no late answer runs while the next test's app is being set up.
     */
    public static void leave() {
        XmppClient.getInstance().disconnect();
        RequestQueue queue = ReflectionHelpers.getField(VolleyRpcSingleton.getInstance(), "requestQueue");
        if (queue != null) queue.cancelAll(request -> true);
    }

    /** Waits until the app says its chat login went through (its message listeners are on). */
    public static void waitForChat() {
        String up = PrivateChatFragment.class.getCanonicalName();
        waitFor(() -> shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> up.equals(i.getAction())));
    }

    /** Runs the main looper until the condition holds; Volley answers arrive there. */
    public static void waitFor(Callable<Boolean> condition) {
        // About 15 s: the sandbox's clock stands still while the looper is paused, so turns are counted.
        try {
            for (int turn = 0; turn < 750; turn++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Launches the activity that the given one started last, as the host would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return launch(expected, intent);
    }

    /** Saves a PNG of the activity's window under target/screens/ (needs native graphics). */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
