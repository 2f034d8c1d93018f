package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * String-valued attribute whose choices are a map from name to long id, supplied through setEnums.
 * The enumClass string is kept as given.
 */
public class DataSourceDynamicEnumAttribute extends DataSourceSimpleAttribute<String> {
   private final Map<String, Long> enums = new HashMap<>();

   private final String enumClass;

   public DataSourceDynamicEnumAttribute(
       DataSourceDynamicEnumAttribute original) {
      super(original);

      // The copy fills its own map, so later setEnums calls on either object do not affect the
      // other.
      this.setEnums(original.getEnumMap());
      this.enumClass = original.getEnumClass();
   }

   DataSourceDynamicEnumAttribute(String name, String defaultValue, String enumClass) {
      super(DataSourceTypeAttribute.Type.DYNAMIC_ENUM, name, defaultValue);

      this.enumClass = enumClass;
   }

   private Map<String, Long> getEnumMap(){
      return Collections.unmodifiableMap(enums);
   }

   public String getEnumClass(){ return enumClass; }

   /**
    * Replaces all entries. The entries are copied, so later changes to the argument map have no
    * effect here.
    */
   public void setEnums(Map<String, Long> enums) {
      this.enums.clear();
      this.enums.putAll(enums);
   }

   /**
    * Read-only live view of the choice names; it reflects later setEnums calls.
    */
   public Collection<String> getEnums() {
      return Collections.unmodifiableSet(enums.keySet());
   }

   @Override
   public void setValue(String value) {
      // TODO: check that the server enums properties value is a valid choice
      super.setValue(value);
   }

   @Override
   public void setValueFromString(String enumValueDisplayName) {
      //TODO: check that you can set the default value as a display name when the value is meant to be a long.

      setValue(enumValueDisplayName);
   }

   @Override
   public String getDefaultValue(){
      return super.getDefaultValue();
   }

}
