package com.soltevo.ci.ssl.jdk;

import com.soltevo.ci.ssl.SslValidationSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Generates SSL parameters that optionally include the endpoint identification scheme used to verify SSL certificates
 * during handshake. If no {@link SSLContext} is given, new default parameters are used.
 */
public class SslParametersSupplier extends SslValidationSupplier<SSLParameters> {
	private final SSLContext sslContext;

	public SslParametersSupplier(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	@Override
	protected SSLParameters getDefaultInstance() {
		SSLParameters sslParameters = getSSLParameters();
		sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
		return sslParameters;
	}

	@Override
	protected SSLParameters getValidationDisabledInstance() {
		// default behavior of the {@link SSLContext} instance
		return getSSLParameters();
	}

	private SSLParameters getSSLParameters() {
		return null == sslContext ? new SSLParameters() : sslContext.getDefaultSSLParameters();
	}
}
