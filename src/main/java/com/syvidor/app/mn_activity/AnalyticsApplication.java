/*
 * Runs once per app process to set up app-wide services before any screen opens. It registers a
 * system receiver for connectivity changes, puts new empty maps into the two static caches in
 * CacheRegistry, runs Initializer, and sets up the Freshchat SDK with its notification settings.
 * It then registers two local receivers for Freshchat broadcasts, which onTerminate removes again.
 * The static instance is set in onCreate, so other code can reach the application through
 * getInstance.
 */
package com.syvidor.app.mn_activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.core.app.NotificationManagerCompat;

import broadcast.LocalBroadcaster;
import startup.Initializer;
import com.syvidor.app.mn_api_requests.ConnectivityReceiver;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatCallbackStatus;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.UnreadCountCallback;
import storage.CacheRegistry;

import java.util.HashMap;

public class AnalyticsApplication extends Application {
    /**
     * Returns null until onCreate has assigned instance.
     */
    public static synchronized AnalyticsApplication getInstance() {
        return instance;
    }

    private static AnalyticsApplication instance;
    private ConnectivityReceiver connectivityReceiver;
    private Freshchat freshchat;

    /**
     * Runs on each Freshchat message-count broadcast and asks the SDK for the current unread
     * count, which arrives later in onResult with a status.
     */
    BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Freshchat.getInstance(getApplicationContext()).getUnreadCountAsync(new UnreadCountCallback() {
                @Override
                public void onResult(FreshchatCallbackStatus status, int count) {

                }
            });
        }
    };

    BroadcastReceiver restoreIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs when the SDK announces that a restore id was generated, and reads that id from
            // the current Freshchat user.
            Freshchat.getInstance(getApplicationContext()).getUser().getRestoreId();
        }
    };
    /**
     * Creates the receiver on first use and then returns the same object on each later call.
     */
    private ConnectivityReceiver getConnectivityReceiver() {

        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }

        return connectivityReceiver;

    }

    //Freshchat Manager
    private Freshchat getFreshchat(Context context) {
        // Both init and setNotificationConfig go through this getter, so both act on the same
        // cached SDK instance.
        if (freshchat == null) {
            freshchat = Freshchat.getInstance(context);
        }
        return freshchat;
    }

    private void initFreshchat() {
        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setDomain("msdk.freshchat.com");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        freshchatConfig.setResponseExpectationEnabled(true);
        getFreshchat(getApplicationContext()).init(freshchatConfig);
        // custom notification sound, addressed by its resource id
        Uri soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/2131820545");
        FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                .setNotificationSoundEnabled(true)
                .setNotificationSound(soundUri)
                .setImportance(NotificationManagerCompat.IMPORTANCE_MAX);
        getFreshchat(getApplicationContext()).setNotificationConfig(notificationConfig);
    }



    private void registerFreshchatReceivers() {
        // Both filters match on the action string alone, and the two receivers are registered with
        // the local broadcaster rather than the system.
        IntentFilter unreadIntentFilter = new IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged");
        IntentFilter restoreIdIntentFilter = new IntentFilter("com.freshchat.consumer.sdk.UserRestoreIdGenerated");
        getLocalBroadcastManager().registerReceiver(restoreIdReceiver, restoreIdIntentFilter);
        getLocalBroadcastManager().registerReceiver(unreadCountReceiver, unreadIntentFilter);
    }

    /**
     * Registration and unregistration both reach the broadcaster through this method, using the
     * application context.
     */
    public LocalBroadcaster getLocalBroadcastManager() {
        return LocalBroadcaster.getInstance(getApplicationContext());
    }

    private void registerConnectivityReceiver() {

        try {

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registers dynamically for CONNECTIVITY_ACTION; if this throws, the exception is
            // dropped and no receiver is left registered.
            registerReceiver(getConnectivityReceiver(), filter);
        } catch (Exception e) {
        }
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        // Stores the listener in a static field of ConnectivityReceiver, so each call replaces the
        // one before it.
        ConnectivityReceiver.listener = listener;
    }

    @Override
    public void onCreate() {


        super.onCreate();
        // Set right after super so that getInstance already works for the steps below.
        instance = this;
        registerConnectivityReceiver();
        // Each process start replaces both caches with new empty maps.
        CacheRegistry.cache = new HashMap<>();
        CacheRegistry.sessionCache = new HashMap<>();
        Initializer.init(this);
        initFreshchat();
        // Receivers are registered after initFreshchat, once the SDK has been set up.
        registerFreshchatReceivers();
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so these unregistrations run
        // only in emulated process environments.
        super.onTerminate();
        getLocalBroadcastManager().unregisterReceiver(unreadCountReceiver);
        getLocalBroadcastManager().unregisterReceiver(restoreIdReceiver);
    }


}
