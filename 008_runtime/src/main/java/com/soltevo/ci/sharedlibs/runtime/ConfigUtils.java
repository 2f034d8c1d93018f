package com.soltevo.ci.sharedlibs.runtime;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads configuration properties whose names may be qualified by a dot-separated prefix.
 */
public class ConfigUtils {

  private ConfigUtils() {
  }

  /**
   * Examples: ("db", "port") and ("db.", "port") give "db.port". ("db", "db.port") stays
   * "db.port". A null or empty prefix, or a prefix equal to the name, returns the name.
   */
  public static String toFullPropertyName(@Nullable String propertyNamePrefix, @NotNull String propertyName) {
    if (StringUtils.isEmpty(propertyNamePrefix) || StringUtils.equals(propertyNamePrefix, propertyName)) {
      return propertyName;
    }
    StringBuilder buf = new StringBuilder(propertyNamePrefix);
    if (!StringUtils.endsWith(buf, ".")) {
      buf.append('.');
    }
    if (StringUtils.startsWith(propertyName, buf)) {
      return propertyName;
    }
    buf.append(propertyName);
    return buf.toString();
  }

  /**
   * An empty value counts as unset and yields the default. Non-numeric text throws
   * NumberFormatException.
   */
  public static int getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, int defaultValue) {
    return ContainerInjectedProperties.getOptionalInteger(toFullPropertyName(propertyNamePrefix, propertyName)).orElse(defaultValue);
  }

  public static long getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, long defaultValue) {
    return ContainerInjectedProperties.getOptionalLong(toFullPropertyName(propertyNamePrefix, propertyName)).orElse(defaultValue);
  }

  public static boolean getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, boolean defaultValue) {
    return ContainerInjectedProperties.getOptionalBoolean(toFullPropertyName(propertyNamePrefix, propertyName)).orElse(defaultValue);
  }

  /**
   * Unlike the numeric and boolean variants, an empty string is returned as found, not replaced by
   * the default.
   */
  public static String getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, String defaultValue) {
    return ContainerInjectedProperties.getOptionalString(toFullPropertyName(propertyNamePrefix, propertyName)).orElse(defaultValue);
  }

}
