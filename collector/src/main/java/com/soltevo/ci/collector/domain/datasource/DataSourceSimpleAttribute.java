package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

/**
 * Subclass of DataSourceAttribute that handles string-representation (of its Java Object value) to database value format
 * operations using a String representation of the value.
 */
public abstract class DataSourceSimpleAttribute<T> extends DataSourceAttribute<T> {

    /**
     * The Java Object default value for the attribute
     */
    private T defaultValue;

    // Constructors.
    DataSourceSimpleAttribute(DataSourceTypeAttribute.Type type, String attributeName, T defaultValue) {
        super(type, attributeName, defaultValue);
        this.defaultValue = defaultValue;
    }

    /**
     * Copies the current value as well as the default, so the copy starts with the original's
     * value.
     */
    DataSourceSimpleAttribute(DataSourceSimpleAttribute<T> original){
        super(original);
        super.setValue(original.getValue());
        defaultValue = original.defaultValue;
    }

    /**
     * Set the attribute value from a String that can be used by the GUI to set complex object values.
     *
     * @param value the String version of the input value
     *
     * @throws IllegalArgumentException if the object cannot be serialized to or from a String value
     */
    public abstract void setValueFromString(String value) throws IllegalArgumentException;

    /**
     * Retrieve the default value for the attribute.
     *
     * @return the default value
     */
    public T getDefaultValue(){
        return defaultValue;
    }

    /**
     * Get the best representation of the attribute value as a string.
     *
     * @return the attribute value
     */
    public String getValueAsString() {
        // A missing value gives null, not the string "null".
        if(super.getValue() != null){
            return super.getValue().toString();
        } else
            return null;
    }

    /**
     * Prepare the attribute value for storage in the database. For this attribute,
     * a simple string is required, which can be obtained with the getValueAsString() method.
     *
     * @param acquisitionUnit the acquisition unit that will be used to determine the public key, if the value needs to be encrypted
     * @return the database value
     */
    public String prepareValueForDatabase(AcquisitionUnit acquisitionUnit){
        // No encryption at this level; the acquisition unit is unused here and only subclasses may
        // need it.
        return getValueAsString();
    }

    public String getDefaultValueAsString() {
        // A missing default gives null, not the string "null".
        if(this.defaultValue != null){
            return this.defaultValue.toString();
        } else
            return null;
    }

}
