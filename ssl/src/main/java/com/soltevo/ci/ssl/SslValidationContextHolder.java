package com.soltevo.ci.ssl;

import com.soltevo.ci.common.ContextHolder;
import com.soltevo.ci.common.ThreadLocalContextHolder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a way to override SSL certificate and hostname verification, possibly set from various layers of the stack
 * (clients, services, etc).
 * 
 * <p>
 * By default, certificate validation and hostname verification are enabled.
 * </p>
 */
public final class SslValidationContextHolder {
	private static final Logger logger = LoggerFactory.getLogger(SslValidationContextHolder.class);

	/**
	 * Since we're allowing thread-local context, we only need statics.
	 */
	private static ContextHolder<Boolean> certValidationDisabled = new ThreadLocalContextHolder<>(() -> false);
	private static ContextHolder<Boolean> hostnameVerificationDisabled = new ThreadLocalContextHolder<>(() -> false);

	/**
	 * Only statics. Move along.
	 */
	private SslValidationContextHolder() {
		throw new AssertionError("This class should not be instantiated.");
	}

	/**
	 * Checks if SSL certificate validation is disabled.
	 * 
	 * @return true if the SSL certificate validation is disabled.
	 */
	public static boolean isCertValidationDisabled() {
		return null != certValidationDisabled.get() && certValidationDisabled.get();
	}

	/**
	 * Sets the flag to disable SSL certificate validation for the current thread.
	 * 
	 * @param clientName
	 *            the client to identify in log entries
	 */
	public static void disableCertValidation(String clientName) {
		logger.info("Disabling SSL certificate validation for {}", clientName);
		certValidationDisabled.set(true);
	}

	/**
	 * Checks if hostname verification is disabled.
	 * 
	 * @return true if the hostname verification is disabled.
	 */
	public static boolean isHostnameVerificationDisabled() {
		return null != hostnameVerificationDisabled.get() && hostnameVerificationDisabled.get();
	}

	/**
	 * Sets the flag to disable hostname verification.
	 * 
	 * @param clientName
	 *            the client to identify in log entries
	 */
	public static void disableHostnameVerification(String clientName) {
		logger.info("Disabling hostname verification for {}", clientName);
		hostnameVerificationDisabled.set(true);
	}

	/**
	 * Completely disable SSL validation and hostname verification.
	 */
	public static void disableAll() {
		certValidationDisabled.set(true);
		hostnameVerificationDisabled.set(true);
	}

	/**
	 * Removing contexts.
	 */
	public static void clear() {
		certValidationDisabled.clear();
		hostnameVerificationDisabled.clear();
	}
}
