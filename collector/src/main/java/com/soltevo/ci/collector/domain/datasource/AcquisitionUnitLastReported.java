/*
 * Records when an acquisition unit last reported. The row has its own id plus the id of the unit
 * it belongs to.
 */
package com.soltevo.ci.collector.domain.datasource;

public class AcquisitionUnitLastReported {
    private long id;
    private long acquisitionUnitId;
    /**
     * The unit of this time is not fixed here; other code in this package uses epoch milliseconds.
     */
    private long lastReportedTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAcquisitionUnitId() {
        return acquisitionUnitId;
    }

    public void setAcquisitionUnitId(long acquisitionUnitId) {
        this.acquisitionUnitId = acquisitionUnitId;
    }

    public long getLastReportedTime() {
        return lastReportedTime;
    }

    public void setLastReportedTime(long lastReportedTime) {
        this.lastReportedTime = lastReportedTime;
    }
}
