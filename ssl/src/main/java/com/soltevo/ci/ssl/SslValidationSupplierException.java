package com.soltevo.ci.ssl;

/**
 * Thrown by {@link SslValidationSupplier} when SSL disabled instances can't be established.
 */
public class SslValidationSupplierException extends RuntimeException {
	public SslValidationSupplierException(String message, Throwable cause) {
		super(message, cause);
	}
}
