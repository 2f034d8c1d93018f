/*
 * A float attribute with optional bounds that parses its value from text and prints whole numbers
 * without a trailing .0.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataSourceFloatAttribute extends DataSourceNumericAttribute<Float>{
   private static final Logger logger = LogManager.getLogger(DataSourceFloatAttribute.class);

   DataSourceFloatAttribute(DataSourceFloatAttribute original) {
      super(original);
   }

   DataSourceFloatAttribute(String name, Float defaultValue, Float min, Float max) {
      super(DataSourceTypeAttribute.Type.FLOAT, name, defaultValue, min, max);
   }

   @Override
   public void setValueFromString(String value) throws IllegalArgumentException{
      // Null or empty text clears the value rather than restoring the default. Float.parseFloat
      // trims whitespace and also accepts forms such as 1e3 or NaN.
      if(value != null && !value.equals("")){
         try {
            float i = Float.parseFloat(value);
            this.setValue(i);
         }
         catch (NumberFormatException e){
            // Unparseable text falls back to the default, which may itself be null.
            this.setValue(this.getDefaultValue());
            logger.warn("Value ["+ value + "] is not a float value. A float value is required for property ["
                    + getName()+ "]. Assigning default value of " + this.getDefaultValue());
         }
      }
      else{
         this.setValue(null);
      }
   }


   /**
    *
    * @return a string representation of the value, without a trailing ".0"
    */
   @Override
   public String getValueAsString(){
      if(this.getValue() != null){
         String valueString = this.getValue().toString();
         return removeZeroAfterDecimal(valueString);
      }

      return null;
   }


   /**
    *
    * @return a string representation of the default value, without a trailing ".0"
    */
   @Override
   public String getDefaultValueAsString() {
      if(this.getDefaultValue() != null){
         String valueString = this.getDefaultValue().toString();
         return removeZeroAfterDecimal(valueString);
      }
      return null;
   }


   /**
    * Only an exact .0 ending is removed: 5.0 becomes 5 and 5.5 stays. A large value printed as
    * 1.0E10 is kept as is, because it ends in E10.
    */
   private String removeZeroAfterDecimal(String valueString){
      int valueLength = valueString.length();
      if(valueString.endsWith(".0")){
         return valueString.substring(0,valueLength-2);
      }
      return valueString;
   }

}
