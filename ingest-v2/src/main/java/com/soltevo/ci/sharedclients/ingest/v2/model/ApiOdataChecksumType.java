package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * The checksum method used to compute the checksumBase16 parameter
 * for odata upload requests.
 */
public enum ApiOdataChecksumType {

    /** Murmur hash (3.0) producing a 128-bit result. */
    MURMUR_HASH_3_128_X64

}
