package com.soltevo.ci.dns;

import java.util.List;

/**
 * JSON body for the resolve endpoint. Unset fields are still serialized with their defaults.
 */
public class ResolveDnsRequest {
	private String tenantId;
	/**
	 * Primitive, so it is sent as 0 when never set.
	 */
	private long originatorId;
	private String auUuid;
	private List<String> domainNames;
	private List<String> hostNames;
	/**
	 * By default the cache is used and neither invalidated nor purged; callers change this only by
	 * setting these flags.
	 */
	private boolean useCache = true;
	private boolean invalidateCache = false;
	private boolean purgeInvalidCache = false;
	/**
	 * Boxed, so null means no TTL was given.
	 */
	private Long ttl;
	private String jobId;

	public ResolveDnsRequest() {
	}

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
