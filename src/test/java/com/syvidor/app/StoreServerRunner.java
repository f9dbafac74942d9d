package com.syvidor.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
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
        server = new ProcessBuilder(java, "stubs/server/StoreServer.java", String.valueOf(PORT))
                .redirectErrorStream(true)
                .redirectOutput(new File("target/store-server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the store server did not start: see target/store-server.log");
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
