/*
 * Holds a data source type as the collector returns it: an id, a name and its packages, read
 * through getters only.
 */
package com.soltevo.ci.collector.domain.datasourcetype;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source type with its packages of type attributes.
 */
public class DataSourceType {

    private long id;
    private String name;
    private List<DataSourceTypePackage> packages = new ArrayList<>();

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DataSourceTypePackage> getPackages() {
        return packages;
    }

    @Override
    public String toString() {
        // Each package prints only its attribute count, so this stays short.
        return "{ id='" + id + "', name='" + name + "', packages='" + packages + "'}";
    }
}
