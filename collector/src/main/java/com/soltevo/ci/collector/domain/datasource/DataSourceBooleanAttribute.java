/*
 * A data-source attribute of Boolean type. It sets the BOOLEAN type in the base class and parses
 * text values into booleans.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

public class DataSourceBooleanAttribute extends DataSourceSimpleAttribute<Boolean> {

    /**
     * The constructors are package-private, so only code in this package can create or copy these
     * attributes.
     */
    DataSourceBooleanAttribute(String name, Boolean defaultValue) {
        super(DataSourceTypeAttribute.Type.BOOLEAN, name, defaultValue);
    }

    DataSourceBooleanAttribute(DataSourceBooleanAttribute original) {
        super(original);
    }

    @Override
    public void setValueFromString(String value) throws IllegalArgumentException {
        // Boolean.parseBoolean accepts only "true" in any letter case. Every other text, including
        // null, yields false, so this method does not throw despite its declaration.
        super.setValue(Boolean.parseBoolean(value));
    }

}
