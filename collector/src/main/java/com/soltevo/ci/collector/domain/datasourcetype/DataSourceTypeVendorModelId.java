/*
 * Holds the two-part key of a vendor model: the model's own id and the id of its data source type.
 * Equality, hashing and the string form all use both values, so keys that share an id but differ
 * in type id stay distinct. The no-argument constructor leaves both values at zero.
 */
package com.soltevo.ci.collector.domain.datasourcetype;

import java.util.Objects;

public class DataSourceTypeVendorModelId {

    private long id;

    private long dsTypeId;

    public DataSourceTypeVendorModelId() {
    }

    public DataSourceTypeVendorModelId(long id, long dsTypeId) {
        this.id = id;
        this.dsTypeId = dsTypeId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDsTypeId() {
        return dsTypeId;
    }

    public void setDsTypeId(long dsTypeId) {
        this.dsTypeId = dsTypeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSourceTypeVendorModelId that = (DataSourceTypeVendorModelId) o;
        return id == that.id &&
                dsTypeId == that.dsTypeId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, dsTypeId);
    }

    @Override
    public String toString() {
        return "DataSourceTypeVendorModelId{" +
                "id=" + id +
                ", dsTypeId=" + dsTypeId +
                '}';
    }
}
