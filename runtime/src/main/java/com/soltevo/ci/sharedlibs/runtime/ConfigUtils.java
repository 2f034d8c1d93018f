package com.soltevo.ci.sharedlibs.runtime;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Configuration utilities.
 */
public final class ConfigUtils {
    private ConfigUtils() {
    }

    /**
     * @see ConfigUtils#getProperty(String, String, int)
     */
    public static String toFullPropertyName(@Nullable String propertyNamePrefix, @NotNull String propertyName) {
        // A null or empty prefix, or a prefix equal to the name, leaves the name unchanged: prefix
        // "app" with name "app" stays "app".
        if (StringUtils.isEmpty(propertyNamePrefix) || StringUtils.equals(propertyNamePrefix, propertyName)) {
            return propertyName;
        } else {
            StringBuilder buf = new StringBuilder(propertyNamePrefix);
            // Adds exactly one dot separator, so prefixes "app" and "app." both become "app.".
            if (!StringUtils.endsWith(buf, ".")) {
                buf.append('.');
            }

            // A name that already starts with the dotted prefix is not prefixed twice. With prefix
            // "app", "app.port" stays "app.port", "port" becomes "app.port", and
            // "application.port" becomes "app.application.port".
            if (StringUtils.startsWith(propertyName, buf)) {
                return propertyName;
            } else {
                buf.append(propertyName);
                return buf.toString();
            }
        }
    }

    /**
     * Returns the value of the given property.  The property name used to query the system property value will be
     * {@code <propertyNamePrefix>.<propertyName>}.  If a system property value is not found, then a search is made
     * for an environment variable.  If found, the value of the environment variable is returned.  If the property
     * name prefix and property name are equal or if the property name already includes the property name prefix,
     * then the property name alone is used to resolve the value.
     *
     * The environment variable name is determined by replacing all {@code .} with {@code _} and then applying a
     * conversion to uppercase.
     *
     * If a property is not found, then the {@code defaultValue} is returned.
     *
     * @param propertyNamePrefix    Property name prefix
     * @param propertyName          Property name
     * @param defaultValue          Default value if property is not defined
     * @return                      Property value or defaultValue
     */
    public static int getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, int defaultValue) {
        // All overloads resolve the same full name, so the same lookup rules apply whatever the
        // value type.
        String fullPropertyName = toFullPropertyName(propertyNamePrefix, propertyName);
        return ConfigValues.getInt(fullPropertyName, defaultValue);
    }

    /**
     * @see ConfigUtils#getProperty(String, String, int)
     */
    public static long getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, long defaultValue) {
        String fullPropertyName = toFullPropertyName(propertyNamePrefix, propertyName);
        return ConfigValues.getLong(fullPropertyName, defaultValue);
    }

    /**
     * @see ConfigUtils#getProperty(String, String, int)
     */
    public static boolean getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, boolean defaultValue) {
        String fullPropertyName = toFullPropertyName(propertyNamePrefix, propertyName);
        return ConfigValues.getBoolean(fullPropertyName, defaultValue);
    }

    /**
     * @see ConfigUtils#getProperty(String, String, int)
     */
    public static String getProperty(@Nullable String propertyNamePrefix, @NotNull String propertyName, String defaultValue) {
        String fullPropertyName = toFullPropertyName(propertyNamePrefix, propertyName);
        return ConfigValues.getString(fullPropertyName, defaultValue);
    }
}
