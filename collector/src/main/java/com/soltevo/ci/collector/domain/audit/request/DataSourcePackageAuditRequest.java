/*
 * Carries the two values that identify one package of one data source for an audit request: the
 * data source's numeric id and the package name.
 */
package com.soltevo.ci.collector.domain.audit.request;

public class DataSourcePackageAuditRequest {
    private long dataSourceId;
    private String packageName;

    public long getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
