/*
 * Holds the request paths used by the collector clients, each built on BASE_PATH; for example
 * DATASOURCE_ACQUISITION_PATH resolves to /rest/v1/collector/datasources/au.
 */
package com.soltevo.ci.collector.client;

public class UrlPaths {
    public static final String BASE_PATH = "/rest/v1/collector";
    public static final String DATASOURCES_PATH = BASE_PATH + "/datasources";
    public static final String DATASOURCE_TYPES_PATH = BASE_PATH +"/datasourceTypes";
    /**
     * The newer type path uses an underscore, unlike the camel-case one above.
     */
    public static final String DATASOURCE_TYPES_PATH_V2 = BASE_PATH +"/datasource_types";
    public static final String PATCHES_PATH = BASE_PATH + "/patch";
    public static final String DATASOURCE_ACQUISITION_PATH = UrlPaths.DATASOURCES_PATH + "/au";

    public static final String DATASOURCE_AUEVENT_PATH = BASE_PATH + "/auevent";
    public static final String TENANT_PATCH_PATH = BASE_PATH + "/tenant";
}
