package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Possible states of an odata processing task.
 */
public enum ApiOdataStatus {

    /** The file is being processed into OBB/timeseries data. */
    PROCESSING,

    /** The data has been processed. All data should be ready to query. */
    COMPLETED,

    /** Error during processing. Upload an odata file to try again. */
    ERROR

}
