/*
 * Copies an existing attribute through the superclass copy constructor and adds a mixed flag that
 * stays false until setMixed is called.
 */
package com.soltevo.ci.collector.domain.datasource;

public class MergedDataSourceAttribute extends DataSourceAttribute {

    private boolean isMixed;

    public MergedDataSourceAttribute(DataSourceAttribute dataSourceAttribute) {
        super(dataSourceAttribute);
    }

    public boolean isMixed() {
        return isMixed;
    }

    public void setMixed(boolean mixed) {
        isMixed = mixed;
    }
}
