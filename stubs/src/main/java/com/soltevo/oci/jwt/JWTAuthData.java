/*
 * Stand-in for the platform's JWTAuthData: who a token is for, until when, and with which roles.
 */
package com.soltevo.oci.jwt;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class JWTAuthData {

    private final String tenantId;
    private final String user;
    private final Date expiresAt;
    private final Map<String, Object> claims;
    private final String[] roles;

    public JWTAuthData(String tenantId, String user, Date expiresAt, String[] roles) {
        this(tenantId, user, expiresAt, Collections.emptyMap(), roles);
    }

    public JWTAuthData(String tenantId, String user, Date expiresAt, Map<String, Object> claims, String[] roles) {
        this.tenantId = tenantId;
        this.user = user;
        this.expiresAt = expiresAt;
        this.claims = claims == null ? Collections.emptyMap() : claims;
        this.roles = roles;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUser() {
        return user;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }

    public String[] getRoles() {
        return roles;
    }
}
