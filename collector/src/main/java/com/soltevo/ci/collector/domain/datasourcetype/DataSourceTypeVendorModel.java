/*
 * Describes one vendor model of a data source type for JSON output, keyed by a composite id. Two
 * setters keep derived fields in step: assigning the key refreshes the string id, and assigning
 * the brand rebuilds the image path. Both constructors go through these setters. The add and
 * remove methods keep a two-way link with data sources, and equality covers the key plus the
 * descriptive text fields.
 */
package com.soltevo.ci.collector.domain.datasourcetype;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.soltevo.ci.collector.domain.datasource.DataSource;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Fields marked JsonIgnore stay out of serialized output, while the private id and imageURL fields
 * are still written through JsonProperty, even though imageURL has no getter.
 */
public class DataSourceTypeVendorModel {

    private DataSourceTypeVendorModelId dataSourceTypeVendorModelId;

    @JsonIgnore
    private DataSourceType dataSourceType;

    private String vendorName;

    @JsonIgnore
    private String brand;

    private String modelName;

    private String modelDescription;

    @JsonProperty
    private String imageURL;

    private String docLink;

    @JsonIgnore
    private String version;

    @JsonIgnore
    private String tenantId;

    /**
     * Starts as an empty set so that addDataSource works on an instance built with the no-argument
     * constructor.
     */
    @JsonIgnore
    private Set<DataSource> dataSources = new HashSet<>();

    public DataSourceTypeVendorModel() {
    }

    public DataSourceTypeVendorModel(DataSourceTypeVendorModelId dataSourceTypeVendorModelId, String vendorName, String brand, String modelName, String modelDescription) {
        this(dataSourceTypeVendorModelId, vendorName, brand, modelName, modelDescription, null);
    }

    public DataSourceTypeVendorModel(DataSourceTypeVendorModelId dataSourceTypeVendorModelId, String vendorName, String brand, String modelName, String modelDescription, String docLink) {
        // Called first because it also fills the derived id; a null composite id throws a
        // NullPointerException here.
        setDataSourceTypeVendorModelId(dataSourceTypeVendorModelId);
        this.vendorName = vendorName;
        setBrand(brand);
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.docLink = docLink;
    }

    public DataSourceTypeVendorModelId getDataSourceTypeVendorModelId() {
        return dataSourceTypeVendorModelId;
    }

    public void setDataSourceTypeVendorModelId(DataSourceTypeVendorModelId dataSourceTypeVendorModelId) {
        this.dataSourceTypeVendorModelId = dataSourceTypeVendorModelId;
        // Keeps only the model part of the key, so a key with id 42 and dsTypeId 7 gives the
        // string "42".
        this.id = String.valueOf(dataSourceTypeVendorModelId.getId());
    }

    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(DataSourceType dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
        // The image path follows the brand, so brand "router" gives
        // "/rest/v1/collector/patch/download/router.svg"; the no-argument constructor leaves the
        // path null.
        this.imageURL = "/rest/v1/collector/patch/download/" + brand + ".svg";
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getDocLink() {
        return docLink;
    }

    public void setDocLink(String docLink) {
        this.docLink = docLink;
    }

    public Set<DataSource> getDataSources() {
        return dataSources;
    }

    public void setDataSources(Set<DataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public void addDataSource(DataSource ds) {
        // Sets the back-reference before adding, so the data source already points here when it
        // enters the set; removeDataSource undoes both steps in reverse order.
        ds.setVendorModel(this);
        dataSources.add(ds);
    }

    public void removeDataSource(DataSource ds) {
        dataSources.remove(ds);
        ds.setVendorModel(null);
    }

    public String getId() {
        return id;
    }

    /**
     * Written only by setDataSourceTypeVendorModelId, so it stays null until a composite id is
     * assigned.
     */
    @JsonProperty
    private String id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSourceTypeVendorModel that = (DataSourceTypeVendorModel) o;
        // Compares the key, the version and four text fields. It leaves out imageURL and id, which
        // follow from brand and the key, as well as the links, docLink and tenantId.
        return Objects.equals(dataSourceTypeVendorModelId, that.dataSourceTypeVendorModelId) &&
                Objects.equals(version, that.version) &&
                Objects.equals(vendorName, that.vendorName) &&
                Objects.equals(brand, that.brand) &&
                Objects.equals(modelName, that.modelName) &&
                Objects.equals(modelDescription, that.modelDescription);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields as equals, so changing any of them while the model sits in a
        // hash-based set can leave it unfindable.
        return Objects.hash(dataSourceTypeVendorModelId, vendorName, brand, modelName, modelDescription, version);
    }

    @Override
    public String toString() {
        return "{ dataSourceTypeVendorModelId='" + getDataSourceTypeVendorModelId() + '\'' +
                ", dataSourceType='" + getDataSourceType() + '\'' +
                ", id='" + getId() + '\'' +
                ", vendorName='" + getVendorName() + '\'' +
                ", brand='" + getBrand() + '\'' +
                ", modelName='" + getModelName() + '\'' +
                ", modelDescription='" + getModelDescription() + '\'' +
                ", imageURL='" + imageURL + '\'' +
                ", docLink='" + getDocLink() + '\'' +
                ", version='" + getVersion() + '\'' +
                ", tenantId='" + getTenantId() + '\'' +
                ", dataSources='" + getDataSources() + '\'' +
                '}';
    }
}
