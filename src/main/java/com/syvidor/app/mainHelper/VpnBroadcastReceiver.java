package com.syvidor.app.mainHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for connectivity changes by the VPN screen: on each change it tells the screen
 * whether a VPN is still active (NetworkHelper.isVpnActive).
 */
public class VpnBroadcastReceiver extends BroadcastReceiver {

    public interface VpnStateListener {
        void onVpnStatusChanged(boolean isActive);
    }

    private final VpnStateListener listener;

    /**
     * The activity hears the changes when it is a VpnStateListener.
     */
    public VpnBroadcastReceiver(Activity activity) {
        this.listener = activity instanceof VpnStateListener ? (VpnStateListener) activity : null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onVpnStatusChanged(NetworkHelper.isVpnActive(context));
        }
    }
}
