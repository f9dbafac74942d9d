package com.syvidor.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Application;
import android.content.Intent;

import com.syvidor.app.mn_activity.SplashActivity;

import org.robolectric.Robolectric;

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
