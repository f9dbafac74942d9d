package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The in-process broadcaster that AnalyticsApplication registers the Freshchat receivers on.
 * Receivers must be unregistered through it as well.
 */
public class LocalBroadcaster {
    private final LocalBroadcastManager manager;

    private LocalBroadcaster(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static LocalBroadcaster getInstance(Context context) {
        return new LocalBroadcaster(LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
