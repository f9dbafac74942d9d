package com.syvidor.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.account.LoginPreferences;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: runs the store's stand-in server (stubs/server/StoreServer.java) on the port that
 * the app's base URLs name, and waits for the app's background requests while its main looper runs.
 */
public final class StoreServerRunner {
    static final int PORT = 18080;
    private static Process server;

    private StoreServerRunner() {
    }

    /** Starts the server once for the whole run, unless one already answers on the port. */
    public static synchronized void start() throws Exception {
        if (server != null || answers()) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        File log = File.createTempFile("store-server", ".log");
        server = new ProcessBuilder(java, "stubs/server/StoreServer.java", String.valueOf(PORT))
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the store server did not start: see " + log);
            }
            Thread.sleep(200);
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Launches SplashActivity as the launcher does and runs it until it starts the next screen,
     * whose intent it returns. On the way the app stores the store settings the server hands out.
     */
    public static Intent runSplash(Application app) throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent[] next = new Intent[1];
        waitFor("the screen the splash leads to", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The seeded customer of stubs/server/store.json. */
    public static final String EMAIL = "sara@example.com", PASSWORD = "secret123";
    /** The one-time code the server "sends" (config.otp of store.json). */
    public static final String OTP = "1234";

    /** Logs the seeded customer in through the login screen, opened as the More tab opens it for a guest. */
    public static void logIn(Application app) throws InterruptedException {
        logIn(app, EMAIL, PASSWORD);
    }

    /** The same with another customer's email and password. */
    public static void logIn(Application app, String email, String password) throws InterruptedException {
        Activity login = loginScreen(app);
        type(login, R.id.MageNative_user_name, email);
        type(login, R.id.MageNative_usr_password, password);
        login.findViewById(R.id.MageNative_Login).performClick();
        started(app, Ced_NavigationActivity.class);
    }

    /** The login screen as the More tab opens it for a guest. */
    public static Ced_Login loginScreen(Application app) {
        return Robolectric.buildActivity(Ced_Login.class, new Intent(app, Ced_Login.class).putExtra("Checkout", "false")).setup().get();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Registers a customer on the server with these details, then verifies its number with the code the server sends; returns its id. */
    public static String newCustomer(Application app, JSONObject details) throws Exception {
        String id = post(app, "rest/V1/mobiconnect/customer/register", details)
                .getJSONObject("data").getJSONArray("customer").getJSONObject(0).getString("customer_id");
        String phone = details.getString("customer_telephone");
        post(app, "rest/V1/mobiconnect/customer/gsvalidate", new JSONObject().put("telephone", phone).put("customer_id", id));
        post(app, "rest/V1/mobiconnect/customer/otpverification", new JSONObject().put("telephone", phone).put("otp", OTP).put("customer_id", id));
        return id;
    }

    /** The status the server's login gives for this email and password. */
    public static String loginStatus(Application app, String email, String password) throws Exception {
        return post(app, "rest/V1/mobiconnect/customer/login", new JSONObject().put("email", email).put("password", password))
                .getJSONObject("data").getJSONArray("customer").getJSONObject(0).getString("status");
    }

    /** The server's cart of the signed-in customer: product id to quantity. */
    public static Map<String, Integer> serverCart(Application app) {
        try {
            JSONObject reply = new JSONArray(asCustomer(app, "checkout/viewcart", "")).getJSONObject(0);
            JSONArray products = reply.has("data") ? reply.getJSONObject("data").getJSONArray("products") : new JSONArray();
            Map<String, Integer> cart = new HashMap<>();
            for (int i = 0; i < products.length(); i++) {
                cart.put(products.getJSONObject(i).getString("product_id"), products.getJSONObject(i).getInt("quantity"));
            }
            return cart;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start the given screen, passing over others started before it, and returns its intent. */
    public static Intent started(Application app, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What the server answers to a Mobiconnect call made as the signed-in customer, more parameters given as "&k=v". */
    public static String asCustomer(Application app, String call, String more) throws Exception {
        LoginPreferences session = new LoginPreferences(app);
        return get(app, session.getBaseUrl() + "rest/V1/mobiconnect/" + call + "?customer_id=" + session.getCustomerId()
                + "&hashkey=" + session.getPassword() + "&store_id=" + session.getStoreId() + more);
    }

    /** What the store's API at the path answers to a POST of the parameters as the app sends them (the reply's first object). */
    public static JSONObject post(Application app, String path, JSONObject params) throws Exception {
        Object first = new JSONArray(post(new LoginPreferences(app).getBaseUrl() + path, "Mobiconnectheader", app.getString(R.string.header),
                new JSONObject().put("parameters", params))).get(0);
        // biometric-register answers one array deeper.
        return first instanceof JSONArray ? ((JSONArray) first).getJSONObject(0) : (JSONObject) first;
    }

    /** What the server answers to a JSON POST of the body with the given header. */
    public static String post(String url, String header, String value, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty(header, value);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the server answers to a GET with the app's Mobiconnect header. */
    public static String get(Application app, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Mobiconnectheader", app.getString(R.string.header));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits for the app to show this toast. */
    public static void toast(String text) throws InterruptedException {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen's fragment of this kind to have its view, and returns it (the last made, if several). */
    public static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> kind) throws InterruptedException {
        List<T> found = new ArrayList<>();
        waitFor(kind.getSimpleName(), () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (kind.isInstance(f) && f.getView() != null) {
                    found.add(kind.cast(f));
                }
            }
            return !found.isEmpty();
        });
        return found.get(found.size() - 1);
    }

    /** Taps the row of a list dialog (the country picker) that shows the given text. */
    public static void pickFromList(Dialog dialog, String text) {
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
