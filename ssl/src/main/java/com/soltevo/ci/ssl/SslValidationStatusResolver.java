package com.soltevo.ci.ssl;

import com.soltevo.ci.sharedlibs.runtime.ContainerInjectedProperties;

import java.time.Duration;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides SSL certificate validation and hostname verification status based on thread context (validation is enabled
 * unless context is set to disable), and allows an override from container injected properties.
 */
public final class SslValidationStatusResolver {
	private static final Logger logger = LoggerFactory.getLogger(SslValidationStatusResolver.class);

	/**
	 * Property key for disabling SSL certification validation.
	 */
	public static final String DISABLE_SSL_VALIDATION_PROPERTY = "ci.disable.ssl.validation";

	/**
	 * Property key for disabling hostname verification.
	 */
	public static final String DISABLE_HOSTNAME_VERIFICATION_PROPERTY = "ci.disable.hostname.verification";

	/**
	 * Throttles logging.
	 */
	private static final PeriodicAction LOG_SSL_DISABLED = new PeriodicAction(Duration.ofSeconds(10));

	/**
	 * Only statics. Move along.
	 */
	private SslValidationStatusResolver() {
		throw new AssertionError("This class should not be instantiated.");
	}

	/**
	 * Checks if SSL certificate validation is disabled.
	 * 
	 * @return true if the SSL certificate validation is disabled.
	 */
	public static boolean isCertValidationDisabled() {
		Optional<Boolean> sslValidationDisabled = ContainerInjectedProperties
				.getOptionalBoolean(DISABLE_SSL_VALIDATION_PROPERTY);
		if (sslValidationDisabled.isPresent() && Boolean.TRUE.equals(sslValidationDisabled.get())) {
			LOG_SSL_DISABLED.doOnPeriod(() -> {
				logger.info("SSL certificate validation is disabled via container injected property.");
			});
			return true;
		}

		// else check runtime context
		return SslValidationContextHolder.isCertValidationDisabled();
	}

	/**
	 * Checks if hostname verification is disabled. Hostname verification is also considered disabled when certificate
	 * validation is disabled.
	 * 
	 * @return true if the hostname verification is disabled.
	 */
	public static boolean isHostnameVerificationDisabled() {
		if (isCertValidationDisabled()) {
			// logging in {@link #isCertValidationDisabled}
			return true;
		}

		Optional<Boolean> hostnameVerificationDisabled = ContainerInjectedProperties
				.getOptionalBoolean(DISABLE_HOSTNAME_VERIFICATION_PROPERTY);
		if (hostnameVerificationDisabled.isPresent() && Boolean.TRUE.equals(hostnameVerificationDisabled.get())) {
			LOG_SSL_DISABLED.doOnPeriod(() -> {
				logger.info("Hostname verification is disabled via container injected property.");
			});
			return true;
		}

		// else check runtime context
		return SslValidationContextHolder.isHostnameVerificationDisabled();
	}

	/**
	 * Allows re-use of log throttling.
	 */
	private static final class PeriodicAction {
		private final Duration period;
		private long lastActionMs;

		private PeriodicAction(Duration period) {
			this.period = period;
		}

		/**
		 * Runs the action if it has not been run in the given period of time.
		 */
		public void doOnPeriod(Runnable action) {
			if (System.currentTimeMillis() - lastActionMs > period.toMillis()) {
				lastActionMs = System.currentTimeMillis();
				action.run();
			}
		}
	}
}
