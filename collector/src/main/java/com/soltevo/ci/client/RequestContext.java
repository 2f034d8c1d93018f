package com.soltevo.ci.client;

import java.util.Collections;
import java.util.Map;

/**
 * The caller's identity that CollectorRestClient turns into a token, or a token the caller already
 * holds, which is then sent as is.
 */
public class RequestContext {

    private final String tenantId;
    private final String user;
    private final Map<String, Object> claims;
    private final String[] roles;
    private final String jwt;

    public RequestContext(String tenantId, String user, Map<String, Object> claims, String[] roles) {
        this.tenantId = tenantId;
        this.user = user;
        this.claims = claims == null ? Collections.emptyMap() : claims;
        this.roles = roles;
        this.jwt = null;
    }

    public RequestContext(String jwt) {
        this.tenantId = null;
        this.user = null;
        this.claims = Collections.emptyMap();
        this.roles = null;
        this.jwt = jwt;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUser() {
        return user;
    }

    public Map<String, Object> getClaims() {
        return claims;
    }

    public String[] getRoles() {
        return roles;
    }

    /**
     * Null unless the caller handed in a token.
     */
    public String getJwt() {
        return jwt;
    }
}
