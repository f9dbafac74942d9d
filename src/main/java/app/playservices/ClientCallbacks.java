/*
 * Forwards a client's connection events to a ConnectionCallbacks that is attached later through
 * setCallbacks. Connected and suspended events pass straight through. A failure is passed on with
 * the client and the autoConnect flag fixed at construction. Every event first goes through
 * requireCallbacks, so setCallbacks has to be called before any event arrives.
 */
package app.playservices;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class ClientCallbacks implements com.google.android.gms.common.api.f_2.b_2, com.google.android.gms.common.api.f_2.c_2 {
    public final com.google.android.gms.common.api.a_2<?> client;

    private ConnectionCallbacks callbacks;

    private final boolean autoConnect;

    private final ConnectionCallbacks requireCallbacks() {
        l7.i_2.l(this.callbacks,
                "Callbacks must be attached to a ClientConnectionHelper instance before connecting " +
                "the client.");
        return this.callbacks;
    }

    public ClientCallbacks(com.google.android.gms.common.api.a_2<?> client, boolean autoConnect) {
        this.client = client;
        this.autoConnect = autoConnect;
    }

    public final void setCallbacks(ConnectionCallbacks connectionCallbacks) {
        this.callbacks = connectionCallbacks;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        requireCallbacks().onConnected(bundle);
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // autoConnect goes in the third position, which ConnectionCallbacks.onFailed names
        // isReady.
        requireCallbacks().onFailed(result, client, autoConnect);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        requireCallbacks().onConnectionSuspended(cause);
    }

}
