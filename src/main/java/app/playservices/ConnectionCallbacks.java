package app.playservices;

import com.google.android.gms.common.ConnectionResult;

/**
 * Defines callbacks for client connection.
 */
public interface ConnectionCallbacks extends com.google.android.gms.common.api.f_2.b_2 {

    /**
     * Called when a client fails to connect.
     *
     * @param result The ConnectionResult describing the error
     */
    void onFailed(ConnectionResult result, com.google.android.gms.common.api.a_2<?> client, boolean isReady);

}
