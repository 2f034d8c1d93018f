/*
 * Makes the same choice for Apache HttpClient 5: HttpsSupport's default verifier normally, or
 * NoopHostnameVerifier, which accepts any host, when hostname verification is disabled.
 */
package com.soltevo.ci.ssl.httpclient5;

import com.soltevo.ci.ssl.SslValidationStatusResolver;
import com.soltevo.ci.ssl.SslValidationSupplier;

import javax.net.ssl.HostnameVerifier;

import org.apache.hc.client5.http.ssl.HttpsSupport;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;

public class HostnameVerifierSupplier extends SslValidationSupplier<HostnameVerifier> {
	public static final HostnameVerifierSupplier INSTANCE = new HostnameVerifierSupplier();

	@Override
	protected HostnameVerifier getDefaultInstance() {
		return HttpsSupport.getDefaultHostnameVerifier();
	}

	@Override
	protected HostnameVerifier getValidationDisabledInstance() {
		return NoopHostnameVerifier.INSTANCE;
	}

	/**
	 * Keys the choice on hostname status rather than the base class's certificate status.
	 */
	@Override
	protected boolean isValidationDisabled() {
		return SslValidationStatusResolver.isHostnameVerificationDisabled();
	}
}
