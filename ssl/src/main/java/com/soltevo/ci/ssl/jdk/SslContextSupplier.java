/*
 * Returns the JDK SSLContext to use: the JVM default when certificate validation is on, otherwise
 * a new context that trusts every certificate. The socket factory suppliers call it for their
 * disabled instances.
 */
package com.soltevo.ci.ssl.jdk;

import com.soltevo.ci.ssl.SslValidationSupplier;
import com.soltevo.ci.ssl.SslValidationSupplierException;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.ssl.SSLContexts;

public class SslContextSupplier extends SslValidationSupplier<SSLContext> {
	public static final SslContextSupplier INSTANCE = new SslContextSupplier();

	@Override
	protected SSLContext getDefaultInstance() {
		try {
			return SSLContext.getDefault();
		} catch (NoSuchAlgorithmException e) {
			// Wrapped unchecked so callers of get() need not catch it.
			throw new SslValidationSupplierException("Failed to create default SSL context", e);
		}
	}

	@Override
	protected SSLContext getValidationDisabledInstance() {
		try {
			// TrustAllStrategy accepts any server chain, and a new context is built on each call.
			return SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build();
		} catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
			throw new SslValidationSupplierException("Failed to create SSL context with validation disabled", e);
		}
	}
}
