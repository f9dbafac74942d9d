/*
 * Builds OkHttp clients that trust the platform's default certificates, wrapped in
 * DelegatingTrustManager, with 30-second connect and read timeouts. createClientForActivity also
 * checks for an active VPN; if one is found, it moves the user to VPNActivity and finishes the
 * calling activity. Each call builds a new client and SSLContext, and the getClient overloads only
 * forward.
 */
package app.network;

import android.app.Activity;
import android.content.Intent;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.NetworkHelper;
import com.syvidor.app.mn_activity.VPNActivity;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class ClientFactory {
    /**
     * Initialising with a null KeyStore makes the factory use the system's default trusted
     * certificates. Exactly one X509TrustManager is expected; anything else raises
     * IllegalStateException, which the catch rewraps as RuntimeException.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static OkHttpClient createClient() {
        try {
            DelegatingTrustManager trustManager = new DelegatingTrustManager(defaultTrustManager());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The same trust manager goes to the SSLContext and to OkHttp alongside the socket
            // factory built from it, so both apply the same checks.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static OkHttpClient createClientForActivity(Activity activity) {
        try {
            DelegatingTrustManager trustManager = new DelegatingTrustManager(defaultTrustManager());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // Create the base client builder
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS);

            // VPN detection & redirection
            if (NetworkHelper.isVpnActive(activity)) {
                // The redirection does not stop the call: the client is still built and returned,
                // so the caller's request still runs after this activity is finished.
                Intent vpnIntent = new Intent(activity, VPNActivity.class);
                activity.startActivity(vpnIntent);
                activity.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                activity.finish();
            }

            return clientBuilder.build();

        } catch (Exception e) {
            // Any failure surfaces as RuntimeException; both request tasks catch Exception around
            // client creation, so there it becomes a failed request.
            throw new RuntimeException(e);
        }
    }

    /** The name some screens use for createClientForActivity. */
    public static OkHttpClient getClient(Activity activity) {
        return createClientForActivity(activity);
    }

    /** The name some screens use for createClient. */
    public static OkHttpClient getClient() {
        return createClient();
    }
}
