/*
 * Base for numeric attributes that adds an optional minimum and maximum, each of which may be
 * null.
 */
package com.soltevo.ci.collector.domain.datasource;

import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class DataSourceNumericAttribute<T extends Number> extends DataSourceSimpleAttribute<T>{
   private static final Logger logger = LogManager.getLogger(DataSourceNumericAttribute.class);

   private T min;
   private T max;

   DataSourceNumericAttribute(DataSourceNumericAttribute<T> original) {
      super(original);
      // Sharing the bounds is harmless, since the Integer and Float values the subclasses use are
      // immutable.
      this.min = original.min;
      this.max = original.max;
   }

   DataSourceNumericAttribute(DataSourceTypeAttribute.Type type, String name, T defaultValue, T min, T max) {
      super(type, name, defaultValue);
      this.min = min;
      this.max = max;
   }

   public T getMin(){
      return min;
   }

   public T getMax(){
      return max;
   }
}
