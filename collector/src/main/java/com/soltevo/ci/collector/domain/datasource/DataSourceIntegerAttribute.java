/*
 * An integer attribute with optional bounds whose text parsing follows the same rules as the float
 * attribute.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceIntegerAttribute extends DataSourceNumericAttribute<Integer> {
   private static final Logger logger = LogManager.getLogger(DataSourceIntegerAttribute.class);

   DataSourceIntegerAttribute(DataSourceIntegerAttribute original) {
      super(original);
   }

   DataSourceIntegerAttribute(String name, Integer defaultValue, Integer min, Integer max) {
      super(DataSourceTypeAttribute.Type.INTEGER, name, defaultValue, min, max);
   }

   @Override
   public void setValueFromString(String value) throws IllegalArgumentException{
      // Null or empty text clears the value. Integer.parseInt does not trim, so text such as " 5
      // ", 5.0 or the out-of-range 3000000000 falls back to the default with a warning.
      if(value != null && !value.equals("")){
         try {
            int i = Integer.parseInt(value);
            this.setValue(i);
         }
         catch (NumberFormatException e){
            this.setValue(this.getDefaultValue());
            logger.warn("Value " + value + " is not an integer value as required for property "
                    + this.getName() + ". Assigning default value of " + this.getDefaultValue());
         }
      }
      else{
         this.setValue(null);
      }
   }

}
