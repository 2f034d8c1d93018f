/*
 * Builds a view of a DataSourceTypePackage that keeps only its bulk-editable attributes, each
 * wrapped as a MergedDataSourceTypeAttribute. The constructor copies id, display name and the
 * mandatory flag. It then fills an ordered list, which is serialized, and a name-keyed map, which
 * is hidden from JSON. Both hold the same objects, so a change made through one, such as setMixed,
 * shows in the other. The no-arg constructor leaves both collections empty.
 */
package com.soltevo.ci.collector.domain.datasource.response;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypePackage;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedDataSourceTypePackage {
    private String id;
    private String displayName;

    @JsonProperty
    private boolean isMandatory;

    @ArraySchema(schema = @Schema(description = "Merged data collector type attribute", implementation = MergedDataSourceTypeAttribute.class))
    private List<MergedDataSourceTypeAttribute> attributes = new ArrayList<>();

    /**
     * No setter exists, and setAttributes replaces only the list, so the map keeps what the
     * constructor put in it.
     */
    @JsonIgnore
    private Map<String, MergedDataSourceTypeAttribute> attributeMap = new HashMap<>();

    public MergedDataSourceTypePackage() {
    }

    public MergedDataSourceTypePackage(DataSourceTypePackage dataSourceTypePackage) {
        this.id = dataSourceTypePackage.getId();
        this.displayName = dataSourceTypePackage.getDisplayName();
        this.isMandatory = dataSourceTypePackage.isMandatory();

        for (DataSourceTypeAttribute typeAttribute: dataSourceTypePackage.getAttributes()) {
            // Attributes that are not bulk-editable are left out of both the list and the map.
            if (!typeAttribute.isBulkEditable()) {
                continue;
            }

            MergedDataSourceTypeAttribute mergedTypeAttribute = new MergedDataSourceTypeAttribute(typeAttribute);

            attributes.add(mergedTypeAttribute);
            // On duplicate names the list keeps every attribute, but the map keeps only the last
            // one.
            attributeMap.put(typeAttribute.getName(), mergedTypeAttribute);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean mandatory) {
        isMandatory = mandatory;
    }

    public List<MergedDataSourceTypeAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<MergedDataSourceTypeAttribute> attributes) {
        this.attributes = attributes;
    }

    public Map<String, MergedDataSourceTypeAttribute> getAttributeMap() {
        return attributeMap;
    }
}
