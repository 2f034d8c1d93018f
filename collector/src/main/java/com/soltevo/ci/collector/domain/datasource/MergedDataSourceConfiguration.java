package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Merged configuration of data sources of the same data source type, holding a prototype configuration
 * and additional details applicable for the merged data sources.
 */
public class MergedDataSourceConfiguration {

    /**
     * The prototype data source configuration
     */
    private DataSourceConfiguration prototype;

    /**
     * Acquisition unit ID of the data source
     */
    private long acquisitionUnitId;

    /**
     * True if the merged data sources use different acquisition units
     */
    private boolean isMixedAcquisitionUnit;

    /**
     * The set of DS IDs that have been merged into the prototype configuration
     */
    private Set<Long> dataSourceIds = new HashSet<>();

    /**
     * Map of (package name, {@link DataSourcePackage}) pairs representing the packages for this data source type.
     */
    private Map<String, DataSourcePackage> packages = new HashMap<>();

    /**
     * The type of the data sources
     */
    private DataSourceType dataSourceType;

    public DataSourceConfiguration getPrototype() {
        return prototype;
    }

    public void setPrototype(DataSourceConfiguration prototype) {
        this.prototype = prototype;
    }

    /**
     * Zero until set.
     */
    public long getAcquisitionUnitId() {
        return acquisitionUnitId;
    }

    public void setAcquisitionUnitId(long acquisitionUnitId) {
        this.acquisitionUnitId = acquisitionUnitId;
    }

    public boolean isMixedAcquisitionUnit() {
        return isMixedAcquisitionUnit;
    }

    public void setMixedAcquisitionUnit(boolean mixedAcquisitionUnit) {
        isMixedAcquisitionUnit = mixedAcquisitionUnit;
    }

    /**
     * Returns the live set, so callers add merged data source IDs directly.
     */
    public Set<Long> getDataSourceIds() {
        return dataSourceIds;
    }

    /**
     * Stores the caller's set itself, so later changes to that set show here.
     */
    public void setDataSourceIds(Set<Long> dataSourceIds) {
        this.dataSourceIds = dataSourceIds;
    }

    /**
     * Keyed by package name in a HashMap, so iteration order is unspecified, unlike a package's
     * sorted attributes.
     */
    public Map<String, DataSourcePackage> getPackages() {
        return packages;
    }

    /**
     * Stores the caller's map itself, without copying.
     */
    public void setPackages(Map<String, DataSourcePackage> packages) {
        this.packages = packages;
    }

    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(DataSourceType dataSourceType) {
        this.dataSourceType = dataSourceType;
    }
}
