package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Compression applied to the odata file data blob in odata upload
 * requests.
 */
public enum ApiOdataCompressionType {

    /** No compression. */
    NONE,

    /** Data blob is gzipped. */
    GZIP

}
