/*
 * Holds a data source's configuration: the type id, the vendor-model id, a flag for mixed
 * acquisition units, and the list of configured packages. equals and hashCode use the same four
 * fields, so instances act as reliable keys in hash collections. The text form quotes each value,
 * and the package list is printed through its own toString.
 */
package com.soltevo.ci.collector.domain.datasource;

import java.util.List;
import java.util.Objects;

public class DataSourceConfig {

    private long dsTypeId;
    private long vendorModelId;
    private boolean auMixed;
    /**
     * May be null. equals and hashCode handle a null list.
     */
    private List<DataSourceConfigPackage> packages;
    
    public long getDsTypeId() {
        return dsTypeId;
    }

    public void setDsTypeId(long dsTypeId) {
        this.dsTypeId = dsTypeId;
    }

    public long getVendorModelId() {
        return vendorModelId;
    }

    public void setVendorModelId(long vendorModelId) {
        this.vendorModelId = vendorModelId;
    }

    public boolean isAuMixed() {
        return auMixed;
    }

    public void setAuMixed(boolean auMixed) {
        this.auMixed = auMixed;
    }

    public List<DataSourceConfigPackage> getPackages() {
        return packages;
    }

    public void setPackages(List<DataSourceConfigPackage> packages) {
        this.packages = packages;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        // The instanceof check lets a subclass instance compare equal to a plain instance with the
        // same four fields.
        if (!(o instanceof DataSourceConfig)) {
            return false;
        }
        DataSourceConfig dataSourceConfig = (DataSourceConfig) o;
        // The package lists are compared with List.equals, so both order and each element's equals
        // count. Lists with the same packages in a different order are not equal.
        return dsTypeId == dataSourceConfig.dsTypeId && vendorModelId == dataSourceConfig.vendorModelId
                && auMixed == dataSourceConfig.auMixed && Objects.equals(packages, dataSourceConfig.packages);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, which keeps the equals and hashCode contract.
        return Objects.hash(dsTypeId, vendorModelId, auMixed, packages);
    }

    @Override
    public String toString() {
        // For type 3, model 7, not mixed, and no packages, this produces { dsTypeId='3',
        // vendorModelId='7', auMixed='false', packages='null'}.
        final StringBuilder sb = new StringBuilder("{ ");
        sb.append("dsTypeId='").append(getDsTypeId()).append("\', ");
        sb.append("vendorModelId='").append(getVendorModelId()).append("\', ");
        sb.append("auMixed='").append(isAuMixed()).append("\', ");
        sb.append("packages='").append(getPackages()).append("\'");
        sb.append('}');
        return sb.toString();
    }
}
