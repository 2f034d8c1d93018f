package com.soltevo.ci.ssl;

import java.util.function.Supplier;

/**
 * Provides an API from which underlying implementations can return certificate/host validation disabled instances.
 * 
 * If custom or other instances are needed, just let the service handle that logic. The goal here is not to provide
 * everything, just the commonly needed stuff.
 */
public abstract class SslValidationSupplier<T> implements Supplier<T> {

	/**
	 * Allows subclasses to return different instances depending on whether validation remain enabled.
	 * 
	 * @return the instance to use in SSL communications.
	 */
	@Override
	public final T get() {
		return isValidationDisabled() ? getValidationDisabledInstance() : getDefaultInstance();
	}

	/**
	 * Gets the instance to use when SSL certificate and host validation is enabled.
	 * 
	 * @return the instance to use when SSL validation is enabled.
	 */
	protected abstract T getDefaultInstance();

	/**
	 * Gets the instance to use when SSL certificate and host validation have been be disabled.
	 * 
	 * @return the instance to use when SSL certificate and host validation have been be disabled.
	 */
	protected abstract T getValidationDisabledInstance();

	/**
	 * Determines whether SSL validation has been disabled. By default this relies on the certificate validation status;
	 * subclasses that want to rely on hostname verification instead should override this method.
	 * 
	 * @return true if SSL certificate validation has been disabled.
	 */
	protected boolean isValidationDisabled() {
		return SslValidationStatusResolver.isCertValidationDisabled();
	}
}
