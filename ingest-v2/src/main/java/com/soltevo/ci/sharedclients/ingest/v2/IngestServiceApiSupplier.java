/*
 * Static holder for the process-wide IngestServiceApi. init registers a concrete implementation
 * class, get returns the instance through the shared ApiRef, and clear resets it.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedlibs.runtime.ApiRef;

public class IngestServiceApiSupplier {
  private static final ApiRef<IngestServiceApi> SERVICE_API_REF = new ApiRef<>(IngestServiceApi.class);

  private IngestServiceApiSupplier() {
  }

  public static void init(Class<? extends IngestServiceApi> concreteClass) {
    SERVICE_API_REF.init(concreteClass);
  }

  public static IngestServiceApi get() {
    return SERVICE_API_REF.get();
  }

  public static void clear() {
    SERVICE_API_REF.clear();
  }
}
