package com.soltevo.ci.sharedclients.ingest.v2.client;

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
   * A leading "/" makes these paths replace any path in the base URL; they must match the values
   * in Paths.
   */
  @POST("/rest/foundation-ingest/v2/odata/upload")
  @Headers(HttpHeaders.BINARY_CONTENT_TYPE)
  Call<ApiOdataUploadResponse> uploadOdata(
      @Header("Authorization") String authHeader,
      @QueryMap Map<String, String> queryParams,
      @Body RequestBody odataFile);

  @GET("/rest/foundation-ingest/v2/odata/status")
  Call<ApiBulkStatusResponse> fetchBulkStatus(
      @Header("Authorization") String authHeader,
      @Query("taskId") List<String> taskIds);

  @GET("/rest/foundation-ingest/v2/odata/idmap")
  Call<ApiIdMapResponse> fetchIdMap(
      @Header("Authorization") String authHeader,
      @Query("taskId") String taskId);
}
