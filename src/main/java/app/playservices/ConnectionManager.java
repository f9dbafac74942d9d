/*
 * Contract for running API tasks over a client connection: execute hands over a task, connect and
 * disconnect drive the connection, and the remaining methods receive the client's events.
 */
package app.playservices;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionManager {
    <A extends com.google.android.gms.common.api.a_2.b_2, T extends com.google.android.gms.common.api.internal.b_2<? extends com.google.android.gms.common.api.k_2, A>> T execute(T task);

    void connect();

    void disconnect();

    boolean isConnected();

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int cause);

    void reportFailure(ConnectionResult result,
            com.google.android.gms.common.api.a_2<?> client,
            boolean autoConnect);

}
