/*
 * Builds a new HttpClient 4 SSLConnectionSocketFactory on each get(), choosing by certificate
 * validation status. When validation is on, the context may load a trust store from the optional
 * credential provider and is paired with the given verifier or the status-driven one. When it is
 * off, the trust-all context and no-op verifier come from the sibling suppliers.
 */
package com.soltevo.ci.ssl.httpclient4;

import com.soltevo.ci.ssl.SslValidationSupplier;
import com.soltevo.ci.ssl.SslValidationSupplierException;
import com.soltevo.ci.ssl.TrustStoreCredentialProvider;
import com.soltevo.ci.ssl.jdk.SslContextSupplier;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;

/**
 * Creates {@link SSLConnectionSocketFactory}s, either with default or {@link
 * SslValidationSupplier#getValidationDisabledInstance()} instances.
 */
public class SslSocketFactorySupplier extends SslValidationSupplier<SSLConnectionSocketFactory> {
	public static final SslSocketFactorySupplier INSTANCE = new SslSocketFactorySupplier();

	private final TrustStoreCredentialProvider credentialProvider;
	/**
	 * Null means the verifier is chosen on each call by HostnameVerifierSupplier.
	 */
	private final HostnameVerifier hostnameVerifier;

	public SslSocketFactorySupplier() {
		this(null, null);
	}

	public SslSocketFactorySupplier(TrustStoreCredentialProvider credentialProvider, HostnameVerifier hostnameVerifier) {
		this.credentialProvider = credentialProvider;
		this.hostnameVerifier = hostnameVerifier;
	}

	@Override
	protected SSLConnectionSocketFactory getDefaultInstance() {
		SSLContextBuilder builder = SSLContexts.custom();
		try {
			if (null != credentialProvider) {
				String trustStorePassword = credentialProvider.getTrustStorePassword();
				File trustStoreFile = credentialProvider.getTrustStoreFile();
				// Runs only with a provider; otherwise the built context gets no custom trust
				// material.
				builder.loadTrustMaterial(trustStoreFile, trustStorePassword.toCharArray());
			}
			// Hostname verification can be disabled while certificate validation stays on, so this
			// fallback can still yield the no-op verifier.
			HostnameVerifier verifier = null == hostnameVerifier ? HostnameVerifierSupplier.INSTANCE.get()
					: hostnameVerifier;
			return new SSLConnectionSocketFactory(builder.build(), verifier);
		} catch (GeneralSecurityException | IOException e) {
			// Checked failures from loading the store or building the context are rethrown
			// unchecked, so get() stays a plain Supplier.
			throw new SslValidationSupplierException(
					"Failed to create SSL connection socket factory with custom trust store and/or hostname verifier",
					e);
		}
	}

	@Override
	protected SSLConnectionSocketFactory getValidationDisabledInstance() {
		// Reached from get() when certificate validation is disabled, so SslContextSupplier
		// returns its trust-all context and HostnameVerifierSupplier returns the no-op verifier,
		// since hostname status then counts as disabled too.
		return new SSLConnectionSocketFactory(SslContextSupplier.INSTANCE.get(),
				HostnameVerifierSupplier.INSTANCE.get());
	}
}
