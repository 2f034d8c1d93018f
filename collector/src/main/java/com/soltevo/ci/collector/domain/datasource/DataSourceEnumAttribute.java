/*
 * A string attribute limited to a fixed set of allowed values, given as one semicolon-separated
 * string; values outside the set are replaced by the default with a warning.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceEnumAttribute extends DataSourceSimpleAttribute<String>{
   private static final Logger logger = LogManager.getLogger(DataSourceEnumAttribute.class);

   /**
    * Sorted and free of duplicates; getEnums returns this set itself.
    */
   private final Set<String> enums;

   public Set<String> getEnums() {
      return enums;
   }

   DataSourceEnumAttribute(String name, String defaultValue, String enumString) {
      super(DataSourceTypeAttribute.Type.ENUM, name, defaultValue);
      this.enums = parseEnums(enumString);
   }

   DataSourceEnumAttribute(DataSourceEnumAttribute original) {
      super(original);
      this.enums = new TreeSet<>(original.enums);
   }
   
   private Set<String> parseEnums(String enumString){
      // The split keeps surrounding spaces and drops trailing empty parts, e.g. b;a;b; gives [a,
      // b]; a null string throws NullPointerException.
      String[] values = enumString.split(";");
      List<String> valueList = Arrays.asList(values);
      return new TreeSet<>(valueList);
   }

   @Override
   public void setValueFromString(String value) throws IllegalArgumentException{
      // The match is exact and case-sensitive, and the default itself is not checked against the
      // set.
      if(!this.enums.contains(value)){
         this.setValue(this.getDefaultValue());
         logger.warn("Value " + value + "is not one of the values defined for enum "
             + this.getName() + ". Assigning default value of "
             + this.getDefaultValue() + ". Defined values are: [" + this.enums.toString()+ "].");
      }
      else {
         this.setValue(value);
      }
   }
}
