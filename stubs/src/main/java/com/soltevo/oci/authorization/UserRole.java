/*
 * Stand-in for the platform's UserRole: the roles the project's clients put into tokens.
 */
package com.soltevo.oci.authorization;

import java.util.Locale;

public enum UserRole {
    ADMIN,
    SYSTEM_ADMIN;

    /**
     * The role's name as a token carries it, e.g. "system_admin".
     */
    public String getOciRoleName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
