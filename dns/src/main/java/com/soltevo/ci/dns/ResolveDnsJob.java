package com.soltevo.ci.dns;

/**
 * A resolve job as the DNS service reports it, inside a ResolveDnsResponse.
 */
public class ResolveDnsJob {

    private String jobId;
    private String tenantId;
    private String status;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
