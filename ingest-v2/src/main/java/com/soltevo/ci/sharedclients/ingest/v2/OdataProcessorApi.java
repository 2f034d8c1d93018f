/*
 * Declares odata processing that takes a file and yields an ID map for an originator, with a
 * convenience overload that supplies a default JwtSpec.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;

import java.nio.file.Path;

public interface OdataProcessorApi {
  ApiIdMapResponse processOdata(long originatorId, Path odataFile, JwtSpec jwtSpec) throws RequestException;

  /**
   * Delegates to the three-argument form with a JwtSpec built by JwtSpec.create(), so implementers
   * only write one method.
   */
  default ApiIdMapResponse processOdata(long originatorId, Path odataFile) throws RequestException {
    return processOdata(originatorId, odataFile, JwtSpec.create());
  }
}
