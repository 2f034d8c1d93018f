package com.soltevo.ci.collector.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.soltevo.ci.client.RequestContext;
import com.soltevo.ci.dns.ResolveDnsRequest;
import com.soltevo.oci.authorization.UserRole;
import com.soltevo.oci.clients.http.HttpRequestClient;
import com.soltevo.oci.clients.http.ResponseObject;
import com.soltevo.oci.jwt.JWTAuthData;
import com.soltevo.oci.jwt.JWTUtils;
import com.soltevo.ci.sharedlibs.runtime.ContainerInjectedProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Generic client able to call some jwt-protected  REST APIs.
 * Usage:
 * <p>
 * <p>
 * CollectorRestClient restClient = new CollectorRestClient();
 * RequestContext requestContext = new RequestContext(tenantAuthContext)
 * DataSourceResponse response = restClient.getDataSourceApi().getDataSource(requestContext, 1L, null);
 * or
 * List<DataSourceResponse> response = restClient.getDataSourceApi().getAllDataSourceResponsesForAcquisitionUnit(requestContext, 1L);
 * or
 * List<DataSourceType> response = restClient.getDataSourceTypeApi().getAllDataSourceTypes(requestContext);
 */

public class CollectorRestClient {
    /**
     * Read once, when the class loads, so changing the property later has no effect. If the
     * property lookup gives null, the timeout falls back to 30000 ms.
     */
    private static final int connectionTimeout = Optional.ofNullable(ContainerInjectedProperties.getInteger("COLLECTOR_SERVICE_TIMEOUT_MS", "30000")).orElse(30000);// Default to 30 seconds
    private static final String COLLECTOR_URL_PROPERTY = "service.collector.url";
    /**
     * Used only by the no-argument constructor, when the property is not set.
     */
    private static final String COLLECTOR_URL_DEFAULT = "https://ci-service-collector.oci.svc.cluster.local:8443";
    // API for resolving DNS
    private static final String DNS_RESOLVE_URL = "/dns";

    private final HttpRequestClient client;

    /**
     * Construct a Collector Rest Client using the endpoint from the container properties.
     * @throws CollectorRestClientException Thrown on an error or failure to initialize the client
     */
    public CollectorRestClient() throws CollectorRestClientException {
        // use the container properties to set the endpoint
        this(ContainerInjectedProperties.getString(COLLECTOR_URL_PROPERTY, COLLECTOR_URL_DEFAULT));
    }

    /**
     * Construct a Collector Rest Client with just an endpoint.
     * @param serviceHostUrl - base url of collector service (example http[s]://xxx.xxx.com:port
     * @throws CollectorRestClientException Thrown on an error or failure to initialize the client
     */
    public CollectorRestClient(final String serviceHostUrl) throws CollectorRestClientException {
        try {
            // An unparsable URL string is rethrown as CollectorRestClientException with status 500
            // and the original exception as cause.
            URL serviceURL = new URL(serviceHostUrl);
            this.client = new HttpRequestClient(serviceURL, connectionTimeout)
                .withEndpointProperty(COLLECTOR_URL_PROPERTY);
            this.client.enableErrorTraceInResponse();
        } catch (MalformedURLException e) {
            throw new CollectorRestClientException("Error creating HttpRequestClient for: " + serviceHostUrl, e);
        }
    }

    /**
     * Each call builds a new wrapper. All wrappers share this instance's HttpRequestClient.
     */
    public DataSourceApi getDataSourceApi() {
        return new DataSourceApi(this);
    }
    public DataSourceTypeApi getDataSourceTypeApi() {
        return new DataSourceTypeApi(this);
    }

    /**
     * Ask collector service to resolve DNS entries in hostname or customHostnames and update Collector DB.
     * @param tenantId the tenant Id to be pushed into the JWT claims
     * @param auUuid   the AU Uuid used in the request path
     * @param resolveDnsRequest the request payload
     * @throws CollectorRestClientException on non-20x response
     */
    public void resolveDns(String tenantId, String auUuid, ResolveDnsRequest resolveDnsRequest) throws Exception {
        // This token does not come from any RequestContext. It has user "_internal", the admin
        // role and no extra claims, and it expires 60 seconds after it is built.
        String jwt = JWTUtils.toJWT(new JWTAuthData(tenantId, "_internal", new Date(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60L)), Collections.emptyMap(), new String[]{UserRole.ADMIN.getOciRoleName()}));
        // tenantId and auUuid are concatenated as-is. For example, tenant "t1" and AU "a1" give
        // "/rest/v1/collector/auevent/dns/t1/a1".
        ResponseObject responseObject = this.client.doPostRawResponse(UrlPaths.DATASOURCE_AUEVENT_PATH + DNS_RESOLVE_URL + "/" + tenantId + "/" + auUuid,
            getObjectMapper().writeValueAsString(resolveDnsRequest), Collections.emptyMap(),
            getAuthorizationHeader(jwt));
        int status = responseObject.getStatus();
        // Any status of 300 or above, including redirects, throws with that status and the
        // response text. Lower statuses return silently.
        if (status >= 300) {
            throw new CollectorRestClientException(status, responseObject.getText());
        }
    }

    /**
     * Builds a new mapper on every call. It writes empty beans as {} and ignores unknown and
     * ignored properties when reading. The *Api classes parse with CollectorObjectMapper instead.
     */
    public static ObjectMapper getObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        return mapper;
    }

    private String generateJwt( RequestContext requestContext) {
        // Possible jwt already present?
        if (requestContext.getJwt() != null) {
            return requestContext.getJwt();
        }
        int tokenLifeMinutes = 5;
        // 5 * 60 * 1000 = 300000 ms, so the token is valid for five minutes from the request.
        Date expireAt = new Date(System.currentTimeMillis() + tokenLifeMinutes * 60 * 1000);

        return generateJwt(requestContext, expireAt);
    }

    /*
     * Package-private so generateJwt can be overridden
     */
    String generateJwt(RequestContext requestContext, Date expireAt) {
        // Tenant, user, claims and roles are taken straight from the RequestContext.
        return JWTUtils.toJWT(new JWTAuthData(requestContext.getTenantId(), requestContext.getUser(),
            expireAt, requestContext.getClaims(), requestContext.getRoles()));
    }

    String doGet(RequestContext requestContext, String url, Map<String, String> params)
        throws Exception {
        return client.doGet(url, params, getAuthorizationHeader(requestContext));
    }

    String doPost(RequestContext requestContext, String url, String body, Map<String, String> params)
        throws Exception {
        return client.doPost(url, body, StandardCharsets.UTF_8, params, getAuthorizationHeader(requestContext));
    }

    ResponseObject doPostRawResponse(RequestContext requestContext, String url, String body, Map<String, String> params)
        throws Exception {
        return client.doPostRawResponse(url, body, StandardCharsets.UTF_8, params, getAuthorizationHeader(requestContext));
    }

    String doPut(RequestContext requestContext, String url, String body, Map<String, String> params)
        throws Exception {
        return client.doPut(url, body, StandardCharsets.UTF_8, params, getAuthorizationHeader(requestContext));
    }

    String doDelete(RequestContext requestContext, String url, Map<String, String> params)
        throws Exception {
        return client.doDelete(url, params, getAuthorizationHeader(requestContext));
    }

    ResponseObject doDeleteRawResponse(RequestContext requestContext, String url, Map<String, String> params) throws Exception {
        return client.doDeleteRawResponse(url, params, getAuthorizationHeader(requestContext));
    }


    /**
     * Runs for every request, so a token is reused or built per call and never cached here.
     */
    private Map<String, String> getAuthorizationHeader(RequestContext requestContext) {
        return getAuthorizationHeader(generateJwt(requestContext));
    }

    private Map<String, String> getAuthorizationHeader(String jwt) {
        final Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", "Bearer " + jwt);
        // The JSON content type is sent on every request, including GET and DELETE.
        headerMap.put("Content-Type", "application/json; charset=utf-8");
        return headerMap;
    }
}
