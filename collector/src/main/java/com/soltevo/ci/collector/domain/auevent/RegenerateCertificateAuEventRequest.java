/*
 * Holds one tenant's request to regenerate unit certificates: a map from unit UUID to token.
 * isValid checks that the request has enough content before it is used.
 */
package com.soltevo.ci.collector.domain.auevent;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RegenerateCertificateAuEventRequest {
    private String tenantId;
    private Map<String, String> tokensByAuUuid;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public Map<String, String> getTokensByAuUuid() {
        return tokensByAuUuid;
    }

    public void setTokensByAuUuid(Map<String, String> tokensByAuUuid) {
        this.tokensByAuUuid = tokensByAuUuid;
    }

    /**
     * Passes only when tenantId has a non-whitespace character and the map is non-null with at
     * least one entry. A null id, "  ", or an empty map each fail.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(tenantId) && this.tokensByAuUuid != null && this.tokensByAuUuid.size() > 0;
    }
}
