/*
 * Wraps another X509TrustManager and forwards every client check, server check and issuer query to
 * it unchanged, so its accept or reject decisions are exactly the wrapped manager's. ClientFactory
 * wraps the platform default manager with it.
 */
package app.network;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class DelegatingTrustManager implements X509TrustManager {
    private X509TrustManager delegate;

    public DelegatingTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        delegate.checkClientTrusted(certs, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        delegate.checkServerTrusted(certs, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
