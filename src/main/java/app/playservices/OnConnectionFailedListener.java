package app.playservices;

import com.google.android.gms.common.ConnectionResult;

/**
 * Interface for handling a connection error.
 */
public interface OnConnectionFailedListener {

    /**
     * Called when a connection attempt has failed.
     *
     * @param result The ConnectionResult describing the error.
     */
    void onConnectionFailed(ConnectionResult result);
}
