/*
 * Holds one package of a data source type: its id, display name, whether it is mandatory, and its
 * type attributes, which start as an empty list rather than null.
 */
package com.soltevo.ci.collector.domain.datasourcetype;

import java.util.ArrayList;
import java.util.List;

/**
 * A package of a data source type and the type attributes it holds.
 */
public class DataSourceTypePackage {

    private String id;
    private String displayName;
    private boolean mandatory;
    private List<DataSourceTypeAttribute> attributes = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public List<DataSourceTypeAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // Shows the attribute count instead of the attributes themselves, which keeps
        // DataSourceType's printout short.
        return "{ id='" + id + "', displayName='" + displayName + "', attributes=" + attributes.size() + "}";
    }
}
