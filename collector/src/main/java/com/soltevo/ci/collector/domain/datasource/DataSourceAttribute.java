package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

import java.util.Objects;

/**
 * A named value of a data source, typed by the text of a {@link DataSourceTypeAttribute.Type}.
 * Attributes are equal when they have the same owner id and name.
 */
public class DataSourceAttribute<T> {

    private long dataSourceId;
    private String name;
    private String type;
    private T value;
    private boolean valueChanged;
    private boolean editable;
    private boolean bulkEditable;

    /**
     * For Jackson.
     */
    public DataSourceAttribute() {
    }

    public DataSourceAttribute(DataSourceTypeAttribute.Type type, String name, T value) {
        this.type = type.toString();
        this.name = name;
        this.value = value;
    }

    public DataSourceAttribute(DataSourceTypeAttribute.Type type, String name) {
        this(type, name, null);
    }

    /**
     * Copies the owner id, name, type, value and flags.
     */
    public DataSourceAttribute(DataSourceAttribute<T> original) {
        this.dataSourceId = original.dataSourceId;
        this.name = original.name;
        this.type = original.type;
        this.value = original.value;
        this.valueChanged = original.valueChanged;
        this.editable = original.editable;
        this.bulkEditable = original.bulkEditable;
    }

    public String getName() {
        return name;
    }

    /**
     * The type's text, e.g. "string", as {@link DataSourceTypeAttribute.Type#fromString} reads it.
     */
    public String getType() {
        return type;
    }

    public T getValue() {
        return value;
    }

    /**
     * A value other than the current one marks the attribute changed.
     */
    public void setValue(T value) {
        if (!Objects.equals(this.value, value)) {
            this.valueChanged = true;
        }
        this.value = value;
    }

    public boolean isValueChanged() {
        return valueChanged;
    }

    public void setDataSourceId(long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setBulkEditable(boolean bulkEditable) {
        this.bulkEditable = bulkEditable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSourceAttribute<?> that = (DataSourceAttribute<?>) o;
        return dataSourceId == that.dataSourceId && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataSourceId, name);
    }

    @Override
    public String toString() {
        return "{ name='" + name + "', type='" + type + "', value='" + value + "'}";
    }
}
