/*
 * Static holder for the process-wide OdataProcessorApi. Callers register a concrete class with
 * init, fetch it with get, and reset it with clear.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedlibs.runtime.ApiRef;

public class OdataProcessorApiSupplier {
  private static final ApiRef<OdataProcessorApi> API_REF = new ApiRef<>(OdataProcessorApi.class);

  private OdataProcessorApiSupplier() {
  }

  public static void init(Class<? extends OdataProcessorApi> concreteClass) {
    API_REF.init(concreteClass);
  }

  public static OdataProcessorApi get() {
    return API_REF.get();
  }

  public static void clear() {
    API_REF.clear();
  }
}
