package com.soltevo.ci.sharedclients.ingest.v2;

/**
 * All odata endpoints sit under BASE_ODATA_PATH; IngestRetrofitApi calls them.
 */
public class Paths {
  public static final String BASE_ODATA_PATH = "/rest/foundation-ingest/v2/odata";
  public static final String ODATA_UPLOAD_PATH = BASE_ODATA_PATH + "/upload";
  public static final String ODATA_STATUS_PATH = BASE_ODATA_PATH + "/status";
  public static final String ODATA_ID_MAP_PATH = BASE_ODATA_PATH + "/idmap";
}
