/*
 * Returns a JDK HttpClient builder fixed to HTTP/1.1 and relaxes TLS checks according to two
 * optional boolean config values, whose keys come from SslUtils. A missing value counts as false.
 */
package com.soltevo.ci.sharedlibs.http;

import com.soltevo.ci.sharedlibs.runtime.ConfigValues;

import java.net.http.HttpClient;

public final class HttpClientUtils {

    private HttpClientUtils(){}

    public static HttpClient.Builder newClientBuilder() {
        final HttpClient.Builder clientBuilder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
        // When this is true, the builder gets SslUtils' shared TLS context, whose trust manager
        // accepts any certificate chain.
        final boolean sslCertValidationDisabled = ConfigValues.getOptionalBoolean(SslUtils.getDisableCertValidationProperty()).orElse(false);
        if (sslCertValidationDisabled) {
            clientBuilder.sslContext(SslUtils.unsafeSSLContext());
        }
        // This switch is a system property, so it reaches every JDK HttpClient in the process, not
        // only this builder.
        final boolean hostNameVerificationDisabled = ConfigValues.getOptionalBoolean(SslUtils.getDisableHostnameVerificationProperty()).orElse(false);
        if (hostNameVerificationDisabled) {
            // JVM-wide switch of the JDK HTTP client to skip hostname verification
            System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
        }
        return clientBuilder;
    }
}
