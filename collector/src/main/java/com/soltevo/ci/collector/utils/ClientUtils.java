package com.soltevo.ci.collector.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Utility methods for clients
 */
public class ClientUtils {

    private static final Set<String> PACKAGES_NEED_UNIT_CONVERSION = new HashSet<>(Arrays.asList("foundation","integration"));

    /**
     * Checks whether the poll time attribute of the given package needs a unit conversion.
     * The attribute may be named "poll" or be prefixed with the package name ("&lt;package&gt;.poll").
     * @param attributeName
     * @param packageName
     * @return true if the attribute is a poll time of a package that needs unit conversion
     */
    public static boolean needPollTimeConversion(String attributeName, String packageName) {
        return ("poll".equals(attributeName) || (packageName + ".poll").equals(attributeName)) && PACKAGES_NEED_UNIT_CONVERSION.contains(packageName);
    }

}
