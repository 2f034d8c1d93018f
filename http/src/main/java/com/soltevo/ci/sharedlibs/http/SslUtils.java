/*
 * Supplies lazily created, process-wide TLS objects that accept any certificate chain or hostname,
 * plus the two config key names that HttpClientUtils reads to decide whether to install them. Each
 * accessor reads its volatile field once into a local, builds the object when that is null and
 * then stores it. unsafeSSLContext takes its trust manager from unsafeX509ExtendedTrustManager.
 * Concurrent first calls may each build an instance, and the last store wins; every instance
 * behaves the same.
 */
package com.soltevo.ci.sharedlibs.http;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public final class SslUtils {

    /**
     * These are cached instances; volatile lets a thread that reads a non-null value see a fully
     * constructed object.
     */
    private static volatile HostnameVerifier unsafeHostnameVerifier = null;
    private static volatile UnsafeSslSocketFactory unsafeSslSocketFactory = null;
    private static volatile UnsafeX509ExtendedTrustManager unsafeX509ExtendedTrustManager = null;
    private static volatile SSLContext unsafeSSLContext = null;

    private SslUtils() {
    }

    public static String getDisableCertValidationProperty() {
        return "ci.disable.ssl.validation";
    }

    public static String getDisableHostnameVerificationProperty() {
        return "ci.disable.hostname.verification";
    }

    /**
     * Do not use in production!
     */
    public static HostnameVerifier unsafeHostnameVerifier() {
        // Copying the field into a local costs one volatile read and keeps the value stable
        // between the null check and the return.
        var unsafeHostnameVerifier = SslUtils.unsafeHostnameVerifier;
        if (unsafeHostnameVerifier == null) {
            // This accepts every hostname, whatever the session holds.
            unsafeHostnameVerifier = (hostname, session) -> true;
            SslUtils.unsafeHostnameVerifier = unsafeHostnameVerifier;
        }
        return unsafeHostnameVerifier;
    }

    public static UnsafeSslSocketFactory unsafeSslSocketFactory() throws GeneralSecurityException {
        var unsafeSslSocketFactory = SslUtils.unsafeSslSocketFactory;
        if (unsafeSslSocketFactory == null) {
            // If construction throws, nothing is cached, so the next call tries again.
            unsafeSslSocketFactory = new UnsafeSslSocketFactory();
            SslUtils.unsafeSslSocketFactory = unsafeSslSocketFactory;
        }
        return unsafeSslSocketFactory;
    }

    public static X509ExtendedTrustManager unsafeX509ExtendedTrustManager() {
        var unsafeX509ExtendedTrustManager = SslUtils.unsafeX509ExtendedTrustManager;
        if (unsafeX509ExtendedTrustManager == null) {
            unsafeX509ExtendedTrustManager = new UnsafeX509ExtendedTrustManager();
            SslUtils.unsafeX509ExtendedTrustManager = unsafeX509ExtendedTrustManager;
        }
        return unsafeX509ExtendedTrustManager;
    }

    public static SSLContext unsafeSSLContext() {
        var unsafeSSLContext = SslUtils.unsafeSSLContext;
        if (unsafeSSLContext == null) {
            try {
                // getInstance and init failures are wrapped in RuntimeException, so callers such
                // as HttpClientUtils handle no checked exception; the field stays null and a later
                // call retries.
                unsafeSSLContext = SSLContext.getInstance("TLS");
                // The trust manager array holds only the extended manager, so every server and
                // client chain passes.
                unsafeSSLContext.init(null, new TrustManager[]{unsafeX509ExtendedTrustManager()}, new SecureRandom());
                SslUtils.unsafeSSLContext = unsafeSSLContext;
            } catch (GeneralSecurityException e) {
                throw new RuntimeException(e);
            }
        }
        return unsafeSSLContext;
    }

    /**
     * Holds an SSLSocketFactory which does not perform certificate validation.
     */
    public static class UnsafeSslSocketFactory {

        public final X509TrustManager trustManager;
        public final SSLSocketFactory sslSocketFactory;

        /**
         * This builds its own context around the plain trust manager, separate from
         * unsafeSSLContext, and exposes both the trust manager and the socket factory as public
         * fields.
         */
        private UnsafeSslSocketFactory() throws GeneralSecurityException {
            this.trustManager = new UnsafeX509TrustManager();
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            this.sslSocketFactory = sslContext.getSocketFactory();
        }
    }

    /**
     * This class implements an X509TrustManager that ignores certificate errors.
     */
    private static class UnsafeX509TrustManager implements X509TrustManager {

        /**
         * With an empty issuer list, no certificate authority is advertised as accepted.
         */
        private static final X509Certificate[] NO_CERTIFICATES = {};

        @Override
        public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
            // Intentionally empty
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
            // Intentionally empty
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return NO_CERTIFICATES;
        }

    }

    /**
     * This class implements an X509TrustManager that ignores certificate errors.
     */
    private static class UnsafeX509ExtendedTrustManager extends X509ExtendedTrustManager implements X509TrustManager {

        private static final X509Certificate[] NO_CERTIFICATES = {};

        /**
         * Every check overload is overridden, including the Socket and SSLEngine forms, so no path
         * through this manager throws.
         */
        @Override
        public void checkClientTrusted(final X509Certificate[] certs, final String authType, final Socket socket) {
            // Intentionally empty
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] certs, final String authType, final Socket socket) {
            // Intentionally empty
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] certs, final String authType, final SSLEngine engine) {
            // Intentionally empty
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] certs, final String authType, final SSLEngine engine) {
            // Intentionally empty
        }

        @Override
        public void checkClientTrusted(final X509Certificate[] certs, final String authType) {
            // Intentionally empty
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] certs, final String authType) {
            // Intentionally empty
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return NO_CERTIFICATES;
        }

    }

}
