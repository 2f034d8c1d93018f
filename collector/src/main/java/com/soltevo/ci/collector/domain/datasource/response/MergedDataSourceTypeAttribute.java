/*
 * Copies a DataSourceTypeAttribute into a subclass that adds a mixed flag, which is false by
 * default and changed only through its setter.
 */
package com.soltevo.ci.collector.domain.datasource.response;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

public class MergedDataSourceTypeAttribute extends DataSourceTypeAttribute {
    private boolean mixed;

    public MergedDataSourceTypeAttribute(DataSourceTypeAttribute dataSourceTypeAttribute) {
        // Re-feeds the source through the string-based base constructor: typed values are turned
        // back into strings with toString or String.valueOf so they parse again under the same
        // type, e.g. an Integer default 30 becomes "30" and then 30 again, and booleans become
        // "true" or "false". Null defaults, minimums and maximums stay null. getLevel().name()
        // requires a non-null level.
        super(dataSourceTypeAttribute.getId(),
                dataSourceTypeAttribute.getName(),
                dataSourceTypeAttribute.getDefaultValue() == null ? null : dataSourceTypeAttribute.getDefaultValue().toString(),
                dataSourceTypeAttribute.getDescription(),
                dataSourceTypeAttribute.getLabel(),
                dataSourceTypeAttribute.getType(),
                dataSourceTypeAttribute.getMinValue() == null ? null : dataSourceTypeAttribute.getMinValue().toString(),
                dataSourceTypeAttribute.getMaxValue() == null ? null : dataSourceTypeAttribute.getMaxValue().toString(),
                dataSourceTypeAttribute.getEnumsStr(),
                dataSourceTypeAttribute.getRole(),
                String.valueOf(dataSourceTypeAttribute.getIsEditable()),
                String.valueOf(dataSourceTypeAttribute.getIsEncrypted()),
                String.valueOf(dataSourceTypeAttribute.getGuiorder()),
                String.valueOf(dataSourceTypeAttribute.getIsCloneable()),
                dataSourceTypeAttribute.getLevel().name(),
                String.valueOf(dataSourceTypeAttribute.isBulkEditable())
        );
    }

    public boolean isMixed() {
        return mixed;
    }

    public void setMixed(boolean mixed) {
        this.mixed = mixed;
    }
}
