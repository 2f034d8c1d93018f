/*
 * Declares the three ingest service operations: upload an odata file for an originator, fetch the
 * status of several tasks, and fetch one task's ID map. Each takes a JwtSpec and reports failures
 * as RequestException.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedclients.ingest.v2.model.ApiBulkStatusResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataUploadResponse;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;

import java.nio.file.Path;
import java.util.Set;

public interface IngestServiceApi {
  ApiOdataUploadResponse uploadOdata(long originatorId, Path odataFile, JwtSpec jwtSpec) throws RequestException;

  /**
   * Takes a set of task IDs so that a single request can cover many tasks.
   */
  ApiBulkStatusResponse fetchBulkStatus(Set<String> taskIds, JwtSpec jwtSpec) throws RequestException;

  ApiIdMapResponse fetchIdMap(String taskId, JwtSpec jwtSpec) throws RequestException;
}
