/*
 * Resolves configuration values by name, first from a Java system property and then from an
 * environment variable derived from that name, falling back to a caller default. Every typed
 * getter goes through getString and parses the result. The variants differ in how they treat a
 * missing or empty value, and in whether the default is a string run through the same parse or a
 * typed value returned as is.
 */
package com.soltevo.ci.sharedlibs.runtime;

import java.util.Locale;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for discovering properties/secrets passed into the runtime container, either via the host
 * system env var or via one of the {@code -D} java system properties.
 */
public class ContainerInjectedProperties {

  public static String getString(@NotNull String injectedConfigProperty) {
    return getString(injectedConfigProperty, null);
  }

  /**
   * System properties win over the environment: with -Dapp.port=80 set and APP_PORT=90 exported,
   * the result is "80".
   */
  public static String getString(@NotNull String propertyName, @Nullable String defaultValue) {
    String propertyValue = System.getProperty(propertyName);
    if (propertyValue != null) {
      return propertyValue;
    }

    String envName = toEnvVariableName(propertyName);
    String envValue = System.getenv(envName);
    if (envValue != null) {
      return envValue;
    }

    return defaultValue;
  }


  /**
   * The string default is parsed like a found value, so a default of "abc" throws
   * NumberFormatException; an empty value does too, since Integer.valueOf rejects "".
   */
  public static Integer getInteger(@NotNull String injectedConfigProperty, @Nullable String defaultValue) {
    String strVal = getString(injectedConfigProperty, defaultValue);
    return strVal != null ? Integer.valueOf(strVal) : null;
  }

  /**
   * Unlike getInteger, an empty value here falls back to defaultValue instead of being parsed.
   */
  public static int getInt(@NotNull String injectedConfigProperty, int defaultValue) {
    String strVal = getString(injectedConfigProperty);
    return StringUtils.isEmpty(strVal) ? defaultValue : Integer.parseInt(strVal);
  }

  public static Long getLong(@NotNull String injectedConfigProperty, @Nullable String defaultValue) {
    String strVal = getString(injectedConfigProperty, defaultValue);
    return strVal != null ? Long.valueOf(strVal) : null;
  }

  public static long getLong(@NotNull String injectedConfigProperty, long defaultValue) {
    String strVal = getString(injectedConfigProperty);
    return StringUtils.isEmpty(strVal) ? defaultValue : Long.parseLong(strVal);
  }

  public static Double getDouble(@NotNull String injectedConfigProperty, @Nullable String defaultValue) {
    String strVal = getString(injectedConfigProperty, defaultValue);
    return strVal != null ? Double.valueOf(strVal) : null;
  }

  /**
   * Boolean.valueOf yields true only for "true" in any letter case; any other text, such as "yes",
   * gives false rather than an error.
   */
  public static Boolean getBoolean(@NotNull String injectedConfigProperty, @Nullable String defaultValue) {
    String strVal = getString(injectedConfigProperty, defaultValue);
    return strVal != null ? Boolean.valueOf(strVal) : null;
  }


  /**
   * An empty value counts as present here, whereas the numeric and boolean Optional getters treat
   * it as absent.
   */
  public static Optional<String> getOptionalString(@NotNull String injectedConfigProperty) {
    String strVal = getString(injectedConfigProperty, null);
    return strVal == null ? Optional.empty() : Optional.of(strVal);
  }

  public static Optional<Integer> getOptionalInteger(@NotNull String injectedConfigProperty) {
    String strVal = getString(injectedConfigProperty, null);
    return StringUtils.isEmpty(strVal) ? Optional.empty() : Optional.of(Integer.valueOf(strVal));
  }

  public static Optional<Long> getOptionalLong(@NotNull String injectedConfigProperty) {
    String strVal = getString(injectedConfigProperty, null);
    return StringUtils.isEmpty(strVal) ? Optional.empty() : Optional.of(Long.valueOf(strVal));
  }

  public static Optional<Double> getOptionalDouble(@NotNull String injectedConfigProperty) {
    String strVal = getString(injectedConfigProperty, null);
    return StringUtils.isEmpty(strVal) ? Optional.empty() : Optional.of(Double.valueOf(strVal));
  }

  public static Optional<Boolean> getOptionalBoolean(@NotNull String injectedConfigProperty) {
    String strVal = getString(injectedConfigProperty, null);
    return StringUtils.isEmpty(strVal) ? Optional.empty() : Optional.of(Boolean.valueOf(strVal));
  }


  /**
   * For example, db.user.name becomes DB_USER_NAME; Locale.ROOT keeps the upper-casing independent
   * of the default locale.
   */
  public static String toEnvVariableName(@NotNull String propertyName) {
    return propertyName.replace('.', '_').toUpperCase(Locale.ROOT);
  }

}
