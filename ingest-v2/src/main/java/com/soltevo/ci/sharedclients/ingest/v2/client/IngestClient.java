/*
 * Implements the ingest calls over HTTP with Retrofit and OkHttp. Each method builds a bearer
 * header from a cached JWT, runs a blocking call, and passes the response to extractBody.
 * extractBody returns the body or turns a non-2xx reply into a RequestException carrying the
 * status, message and error code. Transport and file-read failures are also wrapped in
 * RequestException. The base URL and token validity are read from container properties once, in
 * the constructor. A 401 reply invalidates the cached token for that JwtSpec.
 */
package com.soltevo.ci.sharedclients.ingest.v2.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.ingest.v2.IngestServiceApi;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiBulkStatusResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiError;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiOdataUploadResponse;
import com.soltevo.ci.sharedclients.ingest.v2.util.OdataUploadInput;
import com.soltevo.ci.sharedlibs.http.HttpHeaders;
import com.soltevo.ci.sharedlibs.http.RequestError;
import com.soltevo.ci.sharedlibs.http.RequestException;

import com.soltevo.ci.sharedlibs.jwt.JwtCache;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;
import com.soltevo.ci.sharedlibs.runtime.ContainerInjectedProperties;

import java.io.IOException;
import java.nio.file.Path;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Client for interacting with Ingest v2 service.
 */
public class IngestClient implements IngestServiceApi {
  private static final Logger logger = LogManager.getLogger();

  public static final String BASE_URL_PROPERTY_NAME = "foundation.ingest.service.base.url";
  private static final String DEFAULT_BASE_URL = "https://service-foundation-ingest:8443/";

  public static final String JWT_VALIDITY_PERIOD_PROPERTY_NAME =
      "foundation.ingest.service.jwt.validity.period.ms";
  /**
   * 15 minutes, which is 900000 ms, used when the property is absent.
   */
  private static final long DEFAULT_JWT_VALIDITY_PERIOD_MS = TimeUnit.MINUTES.toMillis(15L);

  private static final MediaType BINARY_MEDIA_TYPE = MediaType.get(HttpHeaders.BINARY_MEDIA_TYPE);

  public static final ObjectMapper LENIENT_OBJECT_MAPPER;

  static {
    // This mapper is shared by the Retrofit converter and parseError, so success and error bodies
    // are read with the same tolerance. Unknown or ignored fields are skipped, and unknown enum
    // constants fall back to the enum's Jackson default value instead of failing.
    ObjectMapper om = new ObjectMapper();
    om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    om.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
    om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE, true);
    LENIENT_OBJECT_MAPPER = om;
  }

  private final IngestRetrofitApi ingestRetrofitApi;
  private final JwtCache jwtCache;

  /**
   * Properties are read only here, so later changes to the base URL or validity period take effect
   * only for a new client.
   */
  public IngestClient() {
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(getBaseUrl())
        .addConverterFactory(JacksonConverterFactory.create(LENIENT_OBJECT_MAPPER))
        .client(createOkHttpClient())
        .build();
    ingestRetrofitApi = retrofit.create(IngestRetrofitApi.class);

    jwtCache = JwtCache.builder()
        .jwtValidityPeriodMs(getJwtValidityPeriodMs())
        .build();
  }

  @Override
  public ApiOdataUploadResponse uploadOdata(long originatorId, Path odataFile, JwtSpec jwtSpec)
      throws RequestException {
    // Timing starts before the upload input is built, so the logged duration covers preparing the
    // file as well as the network call.
    long startTimeNs = System.nanoTime();
    long compressedOdataFileSize;
    Response<ApiOdataUploadResponse> response;
    // The request body streams from the compressed file during execute, so the call must run
    // inside this try-with-resources block, before the input is closed. The file size is captured
    // here for the same reason.
    try (OdataUploadInput input = new OdataUploadInput(originatorId, odataFile)) {
      compressedOdataFileSize = input.getCompressedOdataFileSize();
      Call<ApiOdataUploadResponse> call = ingestRetrofitApi.uploadOdata(
          createAuthorizationHeader(jwtSpec),
          input.generateQueryParamsAsMap(),
          RequestBody.create(BINARY_MEDIA_TYPE, input.getCompressedOdataFile().toFile()));
      // This inner catch separates network failures from the outer catch, which reports problems
      // preparing or reading the compressed file.
      try {
        response = call.execute();
      } catch (IOException e) {
        throw RequestException.builder()
            .message("Failed to upload odata: " + e.getMessage())
            .cause(e)
            .build();
      }
    } catch (IOException e) {
      throw RequestException.builder()
          .message("Error reading compressed odata file: " + e.getMessage())
          .cause(e)
          .build();
    }

    // Runs after the input is closed. On a non-2xx reply it throws, and a 401 reply also drops the
    // cached token.
    ApiOdataUploadResponse uploadResponse = extractBody(response, jwtSpec);
    long durationNs = System.nanoTime() - startTimeNs;
    logger.info("Created odata task {} for originator {} in {} ms ({} bytes)",
        uploadResponse.taskId, originatorId, TimeUnit.NANOSECONDS.toMillis(durationNs),
        compressedOdataFileSize);

    return uploadResponse;
  }

  @Override
  public ApiBulkStatusResponse fetchBulkStatus(Set<String> taskIds, JwtSpec jwtSpec)
      throws RequestException {
    // An empty set returns an empty response at once, with no token lookup and no request.
    if (taskIds.isEmpty()) {
      return new ApiBulkStatusResponse();
    }

    long startTimeNs = System.nanoTime();
    Response<ApiBulkStatusResponse> response;
    try {
      Call<ApiBulkStatusResponse> call = ingestRetrofitApi.fetchBulkStatus(
          createAuthorizationHeader(jwtSpec), List.copyOf(taskIds));
      response = call.execute();
    } catch (IOException e) {
      throw RequestException.builder()
          .message("Failed to fetch bulk status: " + e.getMessage())
          .cause(e)
          .build();
    }

    ApiBulkStatusResponse bulkStatus = extractBody(response, jwtSpec);
    long durationNs = System.nanoTime() - startTimeNs;
    // Logs how many status values came back, which can differ from the number of IDs requested,
    // and counts 0 when the values are null.
    logger.info("Fetched status for {} task(s) in {} ms", size(bulkStatus.values),
        TimeUnit.NANOSECONDS.toMillis(durationNs));
    return bulkStatus;
  }

  @Override
  public ApiIdMapResponse fetchIdMap(String taskId, JwtSpec jwtSpec) throws RequestException {
    // A null or blank ID fails with IllegalArgumentException before any token lookup or network
    // work.
    Preconditions.checkArgument(StringUtils.isNotBlank(taskId), "Undefined task ID");

    long startTimeNs = System.nanoTime();
    Response<ApiIdMapResponse> response;
    try {
      Call<ApiIdMapResponse> call = ingestRetrofitApi.fetchIdMap(
          createAuthorizationHeader(jwtSpec), taskId);
      response = call.execute();
    } catch (IOException e) {
      throw RequestException.builder()
          .message("Failed to fetch ID map: " + e.getMessage())
          .cause(e)
          .build();
    }

    ApiIdMapResponse idMap = extractBody(response, jwtSpec);
    long durationNs = System.nanoTime() - startTimeNs;
    logger.info("Fetched ID map for task {} in {} ms", taskId,
        TimeUnit.NANOSECONDS.toMillis(durationNs));
    return idMap;
  }

  /**
   * The token comes from jwtCache keyed by jwtSpec, and a failure to obtain it propagates as
   * RequestException.
   */
  private String createAuthorizationHeader(JwtSpec jwtSpec) throws RequestException {
    String jwt = jwtCache.getJwt(jwtSpec);
    return HttpHeaders.withBearerPrefix(jwt);
  }

  private static long getJwtValidityPeriodMs() {
    return ContainerInjectedProperties.getLong(JWT_VALIDITY_PERIOD_PROPERTY_NAME,
        DEFAULT_JWT_VALIDITY_PERIOD_MS);
  }

  private static String getBaseUrl() {
    String baseUrl = ContainerInjectedProperties.getString(BASE_URL_PROPERTY_NAME,
        DEFAULT_BASE_URL);
    return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
  }

  /**
   * Uses OkHttp's default timeouts and settings.
   */
  private static OkHttpClient createOkHttpClient() {
    return new OkHttpClient.Builder()
        .build();
  }

  /**
   * A 2xx reply with a null body fails with NullPointerException rather than RequestException. Any
   * non-2xx reply becomes a RequestException built from handleError.
   */
  private <T> T extractBody(Response<T> response, JwtSpec jwtSpec) throws RequestException {
    if (response.isSuccessful()) {
      T body = response.body();
      Preconditions.checkNotNull(body, "Unexpected empty body");
      return body;
    } else {
      throw RequestException.builder()
          .requestError(handleError(response, jwtSpec))
          .build();
    }
  }

  private RequestError handleError(Response<?> response, JwtSpec jwtSpec) {
    int responseCode = response.code();
    // 401: the cached token was rejected, so drop it
    if (responseCode == 401) {
      // Invalidation happens before the body is parsed, so it takes effect even when the error
      // body is unreadable.
      jwtCache.invalidateJwt(jwtSpec);
    }

    String errorMessage = null;
    String errorCode = null;
    Optional<ApiError> error = parseError(response);
    if (error.isPresent()) {
      errorMessage = error.get().errorMessage;
      errorCode = error.get().errorCode;
    }

    // When no usable message was parsed, one is built from the status. For example, a 503 with a
    // non-JSON body gives "Request failed with status 503" and a null error code.
    if (StringUtils.isEmpty(errorMessage)) {
      errorMessage = "Request failed with status " + responseCode;
    }

    return RequestError.builder()
        .statusCode(responseCode)
        .errorMessage(errorMessage)
        .errorCode(errorCode)
        .build();
  }

  /**
   * A parse failure is logged and treated as absent, as is a body that deserializes to null, so
   * error handling never throws here.
   */
  private static Optional<ApiError> parseError(Response<?> response) {
    ResponseBody errorBody = response.errorBody();
    if (errorBody != null) {
      try {
        return Optional.ofNullable(
            LENIENT_OBJECT_MAPPER.readValue(errorBody.charStream(), ApiError.class));
      } catch (IOException e) {
        logger.warn("Failed to parse error body: {}", e.getMessage());
      }
    }
    return Optional.empty();
  }

  /**
   * Treats a null collection as size 0, so a response without values still logs cleanly.
   */
  private static int size(Collection<?> collection) {
    return collection == null ? 0 : collection.size();
  }
}
