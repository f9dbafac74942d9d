/*
 * Turns each connectivity broadcast into a single yes or no and passes it to one static listener;
 * the static isConnected runs the same check on demand with the application context. A network
 * counts as connected while it is connected or connecting, and having no active network counts as
 * disconnected.
 */
package com.syvidor.app.mn_api_requests;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.syvidor.app.mn_activity.AnalyticsApplication;

/**
 * Receives connectivity changes and reports them to the registered listener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance reports to the same listener and assigning it replaces
     * the previous one; while it is null, broadcasts are only logged.
     */
    public static ConnectivityListener listener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is swallowed, and the listener is then not called for that broadcast.
        try {

            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            Log.i("connectivityy", "s2: " + isConnected + "  " + listener);

            if (listener != null) {
                listener.onConnectivityChanged(isConnected);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Needs no receiver instance, but depends on AnalyticsApplication.getInstance() returning the
     * running application.
     */
    public static boolean isConnected() {
        Log.i("connectivityy", "s1: ");
        ConnectivityManager
                cm = (ConnectivityManager) AnalyticsApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

}
