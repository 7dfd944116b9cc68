/*
 * Parses a byte array holding one or more X.509 certificates, checks each one's validity period,
 * and passes the chain to the platform's default X509 trust manager. verify returns true only when
 * every step completes without a caught exception.
 */
package io.zenlevik.Peer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ServerCertificatesVerifier {
    public static final String TAG = "ZenleVikAndroid_" + ServerCertificatesVerifier.class.getSimpleName();

    public boolean verify(final byte[] certificates) {
        Boolean result = true;
        // Null or empty input returns false before any parsing.
        if (certificates == null || certificates.length == 0) { return false; }

        CertificateFactory factory = null;
        try {
            factory = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            return false;
        }

        final ByteArrayInputStream inputStream =
                new ByteArrayInputStream(certificates);

        try {
            // Parse failures raise CertificateException, which turns the result false.
            final Collection<? extends Certificate> certs =
                    factory.generateCertificates(inputStream);
            final List<X509Certificate> chain = new ArrayList<>();
            for (Certificate cert : certs) {
                if (cert instanceof X509Certificate) {
                    ((X509Certificate) cert).checkValidity();
                    chain.add((X509Certificate) cert);
                } else {
                    // A single non-X.509 entry rejects the whole input.
                    return false;
                }
            }
            if (chain.isEmpty()) { return false; }

            final X509TrustManager trustManager = getDefaultTrustManager();
            if (trustManager == null) { return false; }
            // The auth type comes from the first certificate's key algorithm, for example "RSA" or
            // "EC", so the server's own certificate must come first in the input.
            final String authType = chain.get(0).getPublicKey().getAlgorithm();
            // Throws CertificateException if the chain fails validation; a normal return leaves
            // result true.
            trustManager.checkServerTrusted(
                    chain.toArray(new X509Certificate[chain.size()]), authType);
        } catch (CertificateException e) {
            result = false;
        } catch (NoSuchAlgorithmException e) {
            result = false;
        } catch (KeyStoreException e) {
            result = false;
        } catch (IllegalArgumentException e) {
            result = false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return result;
    }

    private static X509TrustManager getDefaultTrustManager()
            throws NoSuchAlgorithmException, KeyStoreException {
        final TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default certificate store.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // A null return makes verify return false.
        return null;
    }
}
