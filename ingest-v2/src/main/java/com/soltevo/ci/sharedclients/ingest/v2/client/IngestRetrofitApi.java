/*
 * Declares the Retrofit interface that IngestClient turns into a live client; each method returns
 * a Call that IngestClient executes synchronously, with the bearer Authorization header it builds
 * from its token cache and JSON bodies decoded by its lenient mapper.
 */
package com.soltevo.ci.sharedclients.ingest.v2.client;

import com.soltevo.ci.sharedclients.ingest.v2.Paths;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiBulkStatusResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataUploadResponse;
import com.soltevo.ci.sharedlibs.http.HttpHeaders;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

interface IngestRetrofitApi {
  /**
   * A leading "/" makes these paths replace any path in the base URL.
   */
  @POST(Paths.ODATA_UPLOAD_PATH)
  @Headers(HttpHeaders.BINARY_CONTENT_TYPE)
  Call<ApiOdataUploadResponse> uploadOdata(
      @Header(HttpHeaders.AUTHORIZATION) String authHeader,
      @QueryMap Map<String, String> queryParams,
      @Body RequestBody odataFile);

  /**
   * Retrofit repeats the taskId query parameter once per list element, so two IDs give
   * ?taskId=a&taskId=b.
   */
  @GET(Paths.ODATA_STATUS_PATH)
  Call<ApiBulkStatusResponse> fetchBulkStatus(
      @Header(HttpHeaders.AUTHORIZATION) String authHeader,
      @Query("taskId") List<String> taskIds);

  /**
   * The ID is sent as a URL-encoded query parameter, not a path segment.
   */
  @GET(Paths.ODATA_ID_MAP_PATH)
  Call<ApiIdMapResponse> fetchIdMap(
      @Header(HttpHeaders.AUTHORIZATION) String authHeader,
      @Query("taskId") String taskId);
}
