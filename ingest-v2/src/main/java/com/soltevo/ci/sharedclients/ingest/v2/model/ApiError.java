package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Error details.
 */
public class ApiError {

    /**
     * The human readable details of the error.
     */
    public String errorMessage;

    /**
     * The ErrorCode refers to the specific error that occurred.
     */
    public String errorCode;

}
