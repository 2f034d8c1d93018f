/*
 * Carries the parameters of one resolve call (tenant, originator, auUuid, domain and host name
 * lists, cache flags, ttl and an optional job id) as a bean that DnsRestClient serializes to JSON
 * and posts to the resolve endpoint.
 */
package com.soltevo.ci.dns;

import java.util.List;

public class ResolveDnsRequest {

    public static final String DNS_SERVICE_OPTIONS = "/// dns-service-options: ";

    public static final String DNS_SERVICE_OPTION_FQDN = "fqdn";

    public static final String DNS_SERVICE_OPTION_DESCRIBE_LOOKUP = "describe_lookup";

    /**
     * Besides going into the payload, this is the tenant DnsRestClient signs the request's token
     * for.
     */
    private String tenantId;
    /**
     * A primitive, so it serializes as 0 when never set, whereas ttl stays null.
     */
    private long originatorId;
    private String auUuid;
    private List<String> domainNames;
    private List<String> hostNames;
    /**
     * Unless a caller or the incoming JSON sets them, the cache is used and neither invalidated
     * nor purged.
     */
    private boolean useCache = true;
    private boolean invalidateCache = false;
    private boolean purgeInvalidCache = false;
    /**
     * Boxed, so an unset ttl stays distinguishable from zero.
     */
    private Long ttl;
    private String jobId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(long originatorId) {
        this.originatorId = originatorId;
    }

    public String getAuUuid() {
        return auUuid;
    }

    public void setAuUuid(String auUuid) {
        this.auUuid = auUuid;
    }

    public List<String> getDomainNames() {
        return domainNames;
    }

    public void setDomainNames(List<String> domainNames) {
        this.domainNames = domainNames;
    }

    public List<String> getHostNames() {
        return hostNames;
    }

    public void setHostNames(List<String> hostNames) {
        this.hostNames = hostNames;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public boolean isInvalidateCache() {
        return invalidateCache;
    }

    public void setInvalidateCache(boolean invalidateCache) {
        this.invalidateCache = invalidateCache;
    }

    public boolean isPurgeInvalidCache() {
        return purgeInvalidCache;
    }

    public void setPurgeInvalidCache(boolean purgeInvalidCache) {
        this.purgeInvalidCache = purgeInvalidCache;
    }

    public Long getTtl() {
        return ttl;
    }

    public void setTtl(Long ttl) {
        this.ttl = ttl;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

}
