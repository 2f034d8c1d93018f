package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Status of a single odata processing task.
 */
public class ApiOdataStatusValue {

    /** The ID of the task. */
    public String taskId;

    /** The processing state of the task. */
    public ApiOdataStatus status;

    /** The details of the state, such as the cause of an error. */
    public String message;

    public ApiOdataStatusValue() {
    }

}
