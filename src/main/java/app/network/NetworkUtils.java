package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network. The three checks are one test under the names the
 * callers use; they are static, and callers also reach them through an instance.
 */
public class NetworkUtils {

    /**
     * The checks take their own Context, so the instance keeps nothing.
     */
    public NetworkUtils(Context context) {
    }

    /**
     * A connection still being set up counts as connected. No connectivity service, or no active
     * network, counts as none.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return isConnected(context);
    }
}
