package com.soltevo.ci.dns;

import java.util.List;

/**
 * Tenant DNS settings sent to and read from the DNS service as JSON by DnsRestClient.
 */
public class DnsConfiguration {
	private String tenantId;
	private String auUuid;
	private List<String> domainNames;
    /**
     * Boxed, so null means not set. The accessors drop the "is", so Jackson maps this as
     * "complaintHostname".
     */
    private Boolean isComplaintHostname;

	public DnsConfiguration() {
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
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

	public Boolean getComplaintHostname() {
		return isComplaintHostname;
	}

	public void setComplaintHostname(Boolean complaintHostname) {
		isComplaintHostname = complaintHostname;
	}
}
