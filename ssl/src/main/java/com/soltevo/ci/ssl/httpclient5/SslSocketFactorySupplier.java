/*
 * Creates a new HttpClient 5 SSLConnectionSocketFactory on each get(), keyed on certificate
 * validation status.
 */
package com.soltevo.ci.ssl.httpclient5;

import com.soltevo.ci.ssl.SslValidationSupplier;
import com.soltevo.ci.ssl.jdk.SslContextSupplier;

import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.core5.ssl.SSLContexts;

public class SslSocketFactorySupplier extends SslValidationSupplier<SSLConnectionSocketFactory> {
	public static final SslSocketFactorySupplier INSTANCE = new SslSocketFactorySupplier();

	@Override
	protected SSLConnectionSocketFactory getDefaultInstance() {
		// The default context is paired with the status-driven verifier, so hostname verification
		// alone can still be turned off.
		return new SSLConnectionSocketFactory(SSLContexts.createDefault(), HostnameVerifierSupplier.INSTANCE.get());
	}

	@Override
	protected SSLConnectionSocketFactory getValidationDisabledInstance() {
		// In this branch the context supplier yields its trust-all context and the verifier
		// supplier yields the no-op verifier.
		return SSLConnectionSocketFactoryBuilder.create()
				.setSslContext(SslContextSupplier.INSTANCE.get())
				.setHostnameVerifier(HostnameVerifierSupplier.INSTANCE.get())
				.build();
	}
}
