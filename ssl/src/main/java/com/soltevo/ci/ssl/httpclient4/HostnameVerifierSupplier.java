/*
 * Picks the HostnameVerifier for Apache HttpClient 4: the library's default verifier normally, or
 * the no-op verifier, which accepts any host, once hostname verification is disabled.
 */
package com.soltevo.ci.ssl.httpclient4;

import com.soltevo.ci.ssl.SslValidationStatusResolver;
import com.soltevo.ci.ssl.SslValidationSupplier;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

public class HostnameVerifierSupplier extends SslValidationSupplier<HostnameVerifier> {
	public static final HostnameVerifierSupplier INSTANCE = new HostnameVerifierSupplier();

	@Override
	protected HostnameVerifier getDefaultInstance() {
		return SSLConnectionSocketFactory.getDefaultHostnameVerifier();
	}

	@Override
	protected HostnameVerifier getValidationDisabledInstance() {
		return NoopHostnameVerifier.INSTANCE;
	}

	/**
	 * Follows hostname status, which is also true whenever certificate validation is disabled.
	 */
	@Override
	protected boolean isValidationDisabled() {
		return SslValidationStatusResolver.isHostnameVerificationDisabled();
	}
}
