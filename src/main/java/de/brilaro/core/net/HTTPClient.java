package de.brilaro.core.net;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import de.brilaro.core.log.Log;

/**
 * The TLS trust of the app's HTTP connections: besides the certificate authorities of the system,
 * the certificates added with {@link #addSSLCertificates(List)} are trusted. The resulting socket
 * factory becomes the default of every HttpsURLConnection.
 */
public final class HTTPClient {
    private static final List<X509Certificate> sAdded = new ArrayList<>();
    private static SSLContext sContext;
    private static X509TrustManager sTrustManager;

    private HTTPClient() {
    }

    /**
     * Reads one or more X.509 certificates (PEM or DER) from each stream and trusts them from now
     * on. The streams are read to their end but not closed. A stream that holds no certificate is
     * logged and skipped.
     */
    public static synchronized void addSSLCertificates(List<InputStream> certificates) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (InputStream in : certificates) {
                try {
                    for (Certificate c : cf.generateCertificates(in)) {
                        sAdded.add((X509Certificate) c);
                    }
                } catch (CertificateException e) {
                    Log.e(HTTPClient.class, "certificate not readable", e);
                }
            }
            rebuild();
        } catch (Exception e) {
            throw new IllegalStateException("can't set up the trusted certificates", e);
        }
    }

    private static void rebuild() throws Exception {
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        system.init((KeyStore) null);
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        int n = 0;
        for (TrustManager tm : system.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                for (X509Certificate c : ((X509TrustManager) tm).getAcceptedIssuers()) {
                    store.setCertificateEntry("system-" + n++, c);
                }
            }
        }
        for (X509Certificate c : sAdded) {
            store.setCertificateEntry("added-" + n++, c);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                sTrustManager = (X509TrustManager) tm;
            }
        }
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{sTrustManager}, null);
        sContext = ctx;
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }

    /**
     * The socket factory that trusts the system's and the added certificates.
     */
    public static synchronized SSLSocketFactory getSSLSocketFactory() {
        if (sContext == null) {
            try {
                rebuild();
            } catch (Exception e) {
                throw new IllegalStateException("can't set up the trusted certificates", e);
            }
        }
        return sContext.getSocketFactory();
    }

    public static synchronized X509TrustManager getTrustManager() {
        getSSLSocketFactory();
        return sTrustManager;
    }
}
