package com.soltevo.ci.sharedclients.ingest.v2.model;

/**
 * Response to an odata upload request.
 *
 * <pre>{@code
 * {
 *     "taskId": "string"
 * }
 * }</pre>
 */
public class ApiOdataUploadResponse {

    /** The ID of the task processing the uploaded file. */
    public String taskId;

    public ApiOdataUploadResponse() {
    }

}
