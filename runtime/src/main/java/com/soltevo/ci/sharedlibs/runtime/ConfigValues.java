package com.soltevo.ci.sharedlibs.runtime;

import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles retrieving configuration values.  Supports retrieving values by key from a system property or an
 * environment variable.
 *
 * The following precedence order is observed in determining a value:
 *
 * <ol>
 *     <li>Java system property value</li>
 *     <li>Environment variable value (property name as upper case and dots replaced with underscore '_')</li>
 * </ol>
 *
 * If a property is not found, then an appropriate default will be returned.
 */
public final class ConfigValues {
    private static final Logger logger = LogManager.getLogger();

    private ConfigValues() {}

    /**
     * @see ConfigValues#getString(String, String)
     */
    public static String getString(String configName) {
        return getString(configName, null);
    }

    /**
     * Returns the value of the specific property.
     *
     * @param configName    Property name
     * @param defaultValue  Default value
     * @return              Property value or defaultValue if not found.
     */
    public static String getString(@NotNull String configName, @Nullable String defaultValue) {
        // system property
        String propertyValue = System.getProperty(configName);
        // A system property wins even when it is the empty string; the environment is then not
        // consulted.
        if (propertyValue != null) {
            return propertyValue;
        }

        // environment variable
        String envName = toEnvVariableName(configName);
        // For example, "my.prop" is looked up as MY_PROP.
        String envValue = System.getenv(envName);
        if (envValue != null) {
            return envValue;
        }

        // return the default
        return defaultValue;
    }

    /**
     * Returns the string value as an {@link Optional}, which will be empty if not found.
     *
     * @param configName Property name
     */
    public static Optional<String> getOptionalString(String configName) {
        String str = getString(configName, null);
        return Optional.ofNullable(str);
    }

    /**
     * @see ConfigValues#getOptionalInt(String)
     */
    public static int getInt(String configName, int defaultValue) {
        // The default applies when the value is missing, blank or cannot be parsed.
        return getOptionalInt(configName).orElse(defaultValue);
    }

    /**
     * Returns an integer property value as an {@link OptionalInt}.  If found but is unable to be parsed as an int,
     * a warning is logged and the optional is considered empty.
     *
     * @param configName Property name
     */
    public static OptionalInt getOptionalInt(String configName) {
        // A missing value becomes "" so trim never sees null. Blank or whitespace-only values
        // count as absent and log no warning. Surrounding whitespace is dropped, so " 42 " parses
        // to 42.
        String str = StringUtils.trim(getString(configName, ""));
        if (StringUtils.isNotEmpty(str)) {
            try {
                // A value outside int range, such as "3000000000", throws NumberFormatException
                // here and is treated as absent.
                return OptionalInt.of(Integer.parseInt(str));
            } catch (NumberFormatException e) {
                logger.warn("Property " + configName + "=\"" + str + "\" cannot be parsed to int");
            }
        }

        // empty
        return OptionalInt.empty();
    }

    /**
     * @see ConfigValues#getOptionalLong(String)
     */
    public static long getLong(String configProperty, long defaultValue) {
        return getOptionalLong(configProperty).orElse(defaultValue);
    }

    /**
     * Returns a long property value as an {@link OptionalLong}.  If found but is unable to be parsed as a long,
     * a warning is logged and the optional is considered empty.
     *
     * @param configProperty Property name
     */
    public static OptionalLong getOptionalLong(String configProperty) {
        // Uses the same trimming and blank handling as getOptionalInt, with the long range.
        String str = StringUtils.trim(getString(configProperty, ""));
        if (StringUtils.isNotEmpty(str)) {
            try {
                return OptionalLong.of(Long.parseLong(str));
            } catch (NumberFormatException e) {
                logger.warn("Property " + configProperty + "=\"" + str + "\" cannot be parsed to long");
            }
        }

        // empty
        return OptionalLong.empty();
    }

    /**
     * @see ConfigValues#getOptionalDouble(String)
     */
    public static double getDouble(String configProperty, double defaultValue) {
        return getOptionalDouble(configProperty).orElse(defaultValue);
    }

    /**
     * Returns a double property value as an {@link OptionalDouble}.  If found but is unable to be parsed as a
     * finite double, the optional is considered empty; a parse failure also logs a warning.
     *
     * @param configProperty Property name
     */
    public static OptionalDouble getOptionalDouble(String configProperty) {
        String str = StringUtils.trim(getString(configProperty, ""));
        if (StringUtils.isNotEmpty(str)) {
            try {
                double d = Double.parseDouble(str);
                // "NaN" and "Infinity" parse without error but are rejected here, and no warning
                // is logged.
                if (Double.isFinite(d)) {
                    return OptionalDouble.of(d);
                }
            } catch (NumberFormatException e) {
                logger.warn("Property " + configProperty + "=\"" + str + "\" cannot be parsed to double");
            }
        }

        // empty
        return OptionalDouble.empty();
    }

    /**
     * Returns the value of the specified property as a boolean.  If no property value is found, then the
     * {@code defaultValue} is returned.
     *
     * @param configProperty    Property name
     * @param defaultValue      Default value
     * @return                  Boolean value of configProperty or defaultValue
     */
    public static boolean getBoolean(String configProperty, boolean defaultValue) {
        return getOptionalBoolean(configProperty).orElse(defaultValue);
    }

    /**
     * Returns the specified property as an {@link Optional} boolean.
     *
     * @param configProperty    Property name
     */
    public static Optional<Boolean> getOptionalBoolean(String configProperty) {
        String str = getString(configProperty, null);
        // The value is not trimmed. Boolean.valueOf accepts only "true" in any case, so any other
        // non-empty value, including " true" or "yes", yields false rather than the default.
        return StringUtils.isEmpty(str) ? Optional.empty() : Optional.of(Boolean.valueOf(str));
    }

    /**
     * Converts the given property name to the equivalent environment variable name following Unix conventions.
     *
     * @param propertyName  Property name
     * @return              Equivalent environment variable name
     */
    public static String toEnvVariableName(@NotNull String propertyName) {
        return propertyName.replace('.', '_').toUpperCase(Locale.ROOT);
    }
}
