package com.syvidor.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;

import org.robolectric.Robolectric;

import app.account.LoginPreferences;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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

    /** Logs the seeded customer in through the login screen, opened as the More tab opens it for a guest. */
    public static void logIn(Application app) throws InterruptedException {
        logIn(app, EMAIL, PASSWORD);
    }

    /** The same with another customer's email and password. */
    public static void logIn(Application app, String email, String password) throws InterruptedException {
        Activity login = Robolectric.buildActivity(Ced_Login.class,
                new Intent(app, Ced_Login.class).putExtra("Checkout", "false")).setup().get();
        ((EditText) login.findViewById(R.id.MageNative_user_name)).setText(email);
        ((EditText) login.findViewById(R.id.MageNative_usr_password)).setText(password);
        login.findViewById(R.id.MageNative_Login).performClick();
        started(app, Ced_NavigationActivity.class);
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
