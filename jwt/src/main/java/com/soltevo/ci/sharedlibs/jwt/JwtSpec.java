/*
 * Describes one token request (times, cluster, tenant, login, roles and extra claims) filled
 * through chained setters that each return the spec. Write-once is tracked with sentinels:
 * Long.MIN_VALUE for the two times, null for the strings, and emptiness for roles and claims.
 */
package com.soltevo.ci.sharedlibs.jwt;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Each field can be set only once through its setter, and a second set throws IllegalStateException.
 * The JwtCache loader fills in both times, and gives a spec it has loaded before a new expiry.
 */
public class JwtSpec {

    /**
     * A caller passing Long.MIN_VALUE as a time leaves the field reading as unset, so a later set
     * is still allowed.
     */
    private static final long UNDEFINED_LONG = Long.MIN_VALUE;

    private long issueAtMs = UNDEFINED_LONG;
    private long expireAtMs = UNDEFINED_LONG;
    private String clusterId = null;
    private String tenantId = null;
    private String login = null;
    private Set<String> roles = Set.of();
    private Map<String,String> extraClaims = Map.of();

    ///////////////////////////////////////////////////////////

    public static JwtSpec create() {
        return new JwtSpec();
    }

    ///////////////////////////////////////////////////////////

    public long getIssueAtMs() {
        // Both time getters return Long.MIN_VALUE until a time has been set.
        return issueAtMs;
    }

    public JwtSpec setIssueAtMs(long issueAtMs) {
        checkState(isUndefined(this.issueAtMs), "Issue at time already set to %s", this.issueAtMs);
        this.issueAtMs = issueAtMs;
        return this;
    }

    /**
     * A time already present is left untouched, which keeps a caller's own issue time when the
     * JwtCache loader runs.
     */
    public JwtSpec setIssueAtMsIfUndefined(long issueAtMs) {
        if (isUndefined(this.issueAtMs)) {
            this.setIssueAtMs(issueAtMs);
        }
        return this;
    }

    public long getExpireAtMs() {
        return expireAtMs;
    }

    public JwtSpec setExpireAtMs(long expireAtMs) {
        checkState(isUndefined(this.expireAtMs), "Expire at time already set to %s", this.expireAtMs);
        this.expireAtMs = expireAtMs;
        return this;
    }

    /**
     * Only the JwtCache loader calls this, so a spec it has loaded before can get a fresh token.
     */
    void renewExpireAtMs(long expireAtMs) {
        this.expireAtMs = expireAtMs;
    }

    public Set<String> getRoles() {
        return roles;
    }

    /**
     * An empty set is rejected because emptiness is what marks roles as unset; Set.copyOf stores
     * an unmodifiable copy and throws NullPointerException on a null element.
     */
    public JwtSpec setRoles(Set<String> roles) {
        checkState(this.roles.isEmpty(), "Roles already set to %s", this.roles);
        checkArgument(!roles.isEmpty(), "Empty roles");
        this.roles = Set.copyOf(roles);
        return this;
    }

    public Map<String,String> getExtraClaims() {
        return extraClaims;
    }

    /**
     * Same emptiness rule as roles; Map.copyOf also rejects null keys and values.
     */
    public JwtSpec setExtraClaims(Map<String,String> extraClaims) {
        checkState(this.extraClaims.isEmpty(), "Claims already set to %s", this.extraClaims);
        checkArgument(!extraClaims.isEmpty(), "Empty extraClaims");
        this.extraClaims = Map.copyOf(extraClaims);
        return this;
    }

    /**
     * Set.of throws IllegalArgumentException on duplicates, so setRoles("a", "a") fails before the
     * copy.
     */
    public JwtSpec setRoles(String... roles) {
        return this.setRoles(Set.of(roles));
    }

    public String getClusterId() {
        return clusterId;
    }

    public JwtSpec setClusterId(String clusterId) {
        // An empty string fails the argument check, keeping null as the only unset marker; the
        // same holds for tenant ID and login.
        checkState(isUndefined(this.clusterId), "Cluster ID already set to %s", this.clusterId);
        checkArgument(StringUtils.isNotEmpty(clusterId), "Empty cluster ID");
        this.clusterId = clusterId;
        return this;
    }

    public String getTenantId() {
        return tenantId;
    }

    public JwtSpec setTenantId(String tenantId) {
        checkState(isUndefined(this.tenantId), "Tenant ID already set to %s", this.tenantId);
        checkArgument(StringUtils.isNotEmpty(tenantId), "Empty tenant ID");
        this.tenantId = tenantId;
        return this;
    }

    public String getLogin() {
        return login;
    }

    public JwtSpec setLogin(String login) {
        checkState(isUndefined(this.login), "Login already set to %s", this.login);
        checkArgument(StringUtils.isNotEmpty(login), "Empty login");
        this.login = login;
        return this;
    }

    ///////////////////////////////////////////////////////////

    private static boolean isUndefined(long value) {
        return value == UNDEFINED_LONG;
    }

    private static boolean isUndefined(String value) {
        return null == value;
    }

    /**
     * extraClaims are not printed.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("issueAtMs", this.issueAtMs)
            .add("expireAtMs", this.expireAtMs)
            .add("clusterId", this.clusterId)
            .add("tenantId", this.tenantId)
            .add("login", this.login)
            .add("roles", this.roles)
            .toString();
    }
}
