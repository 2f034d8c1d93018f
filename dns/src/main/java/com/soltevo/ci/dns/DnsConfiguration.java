/*
 * Holds a tenant's DNS settings (tenant id, optional auUuid, domain names and two flags) as a
 * mutable bean that DnsRestClient serializes to JSON when posting configuration and parses back
 * from the service.
 */
package com.soltevo.ci.dns;

import java.util.List;

public class DnsConfiguration {

    private String tenantId;
    private String auUuid;
    private List<String> domainNames;
    private boolean isCompliantHostname;
    private boolean isRequireFqdn;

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

    /**
     * The get prefix on these boolean accessors makes Jackson expose them as the properties
     * compliantHostname and requireFqdn.
     */
    public boolean getCompliantHostname() {
        return isCompliantHostname;
    }

    public void setCompliantHostname(boolean compliantHostname) {
        isCompliantHostname = compliantHostname;
    }

    public boolean getRequireFqdn() {
        return isRequireFqdn;
    }

    public void setRequireFqdn(Boolean fqdnOnly) {
        isRequireFqdn = fqdnOnly;
    }

}
