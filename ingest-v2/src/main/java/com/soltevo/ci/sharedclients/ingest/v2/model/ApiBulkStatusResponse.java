package com.soltevo.ci.sharedclients.ingest.v2.model;

import java.util.List;

/**
 * Response to a bulk status request.
 *
 * <pre>{@code
 * {
 *     "values": [
 *         {
 *             "taskId": "string",
 *             "status": "PROCESSING",
 *             "message": "string"
 *         }
 *     ]
 * }
 * }</pre>
 */
public class ApiBulkStatusResponse {

    /** The status of each requested task. */
    public List<ApiOdataStatusValue> values;

    public ApiBulkStatusResponse() {
    }

}
