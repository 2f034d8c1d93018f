/*
 * Calls the DNS REST service over HTTP to submit resolve jobs, fetch and post resolved results,
 * and store or read per-tenant DNS configuration. Each public method serializes its argument with
 * a shared Jackson mapper and sends it through executeHttpMethod with a freshly signed bearer
 * token for the tenant. It then checks the status and parses the JSON reply. The base URL comes
 * from an injected property with a cluster-service default, and one lazily built JWT processor
 * signing the tokens is shared by all instances. Failures surface as DnsRestClientException.
 */
package com.soltevo.ci.dns;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltevo.oci.authorization.UserRole;
import com.soltevo.oci.clients.http.HttpRequestClient;
import com.soltevo.oci.clients.http.ResponseObject;
import com.soltevo.oci.jwt.CachedJWKSetProvider;
import com.soltevo.oci.jwt.ConcreteJWKSetProvider;
import com.soltevo.oci.jwt.JWKSetProvider;
import com.soltevo.oci.jwt.JWTAuthData;
import com.soltevo.oci.jwt.JWTProcessor;
import com.soltevo.oci.jwt.NoAlgorithmFoundException;
import com.soltevo.oci.jwt.ReadThroughPolicyImpl;
import com.soltevo.oci.jwt.Type;
import com.soltevo.oci.jwt.VaultCacheRefreshFrequency;
import com.soltevo.oci.properties.ContainerCommonProperties;
import com.soltevo.ci.sharedlibs.runtime.ContainerInjectedProperties;
import com.nimbusds.jose.JOSEException;

import io.netty.handler.codec.http.HttpMethod;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DnsRestClient {
    public static final Logger logger = LogManager.getLogger(DnsRestClient.class);

    /**
     * Property key for the service base URL; it is also handed to the HTTP client as its endpoint
     * property.
     */
    public static final String SERVICE_DNS_HOST_URL = "service.dns.url";
    private static final String DEFAULT_SERVICE_DNS_HOST_URL = ContainerCommonProperties.getK8sClusterServiceURI("ci-service-dns", 8443);

    private static final String BASE_URL_PATH = "/rest/v1/dns";
    static final String RESOLVE_URL_PATH = BASE_URL_PATH + "/resolve";
    static final String RESOLVED_URL_PATH = BASE_URL_PATH + "/resolved";
    static final String CONFIG_URL_PATH = BASE_URL_PATH + "/config";

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Ten minutes, 600000 ms, narrowed to int for the HTTP client.
     */
    private static final int CONNECTION_TIMEOUT_MS = (int) TimeUnit.MINUTES.toMillis(10);

    /**
     * Each token lives 30 minutes from signing; a new token is signed for every request, so
     * long-lived clients need no refresh.
     */
    private static final long JWT_EXPIRATION_PERIOD_MS = TimeUnit.MINUTES.toMillis(30);

    private final HttpRequestClient client;
    /**
     * Volatile so the double-checked locking in getJwtProcessor publishes a fully built processor
     * to other threads.
     */
    private static volatile JWTProcessor jwtProcessor;

    /**
     * A malformed configured URL is logged and rethrown, so no instance exists without a client.
     */
    public DnsRestClient() throws DnsRestClientException {
        String dnsServiceUrl = ContainerInjectedProperties.getString(SERVICE_DNS_HOST_URL, DEFAULT_SERVICE_DNS_HOST_URL);
        try {
            URL serviceURL = new URL(dnsServiceUrl);
            client = new HttpRequestClient(serviceURL, CONNECTION_TIMEOUT_MS).withEndpointProperty(SERVICE_DNS_HOST_URL);
            client.enableErrorTraceInResponse();
        } catch (MalformedURLException ex) {
            logger.error(ex.getMessage(), ex);
            throw new DnsRestClientException(ex.getMessage(), ex);
        }
    }

    private static JWTProcessor getJwtProcessor() {
        // One volatile read serves the fast path; the second null check inside the lock stops two
        // threads that both saw null from each building a processor.
        JWTProcessor localRef = jwtProcessor;
        if (localRef == null) {
            synchronized (DnsRestClient.class) {
                localRef = jwtProcessor;
                if (localRef == null) {
                    JWKSetProvider cachedProvider = new CachedJWKSetProvider(new ReadThroughPolicyImpl(new VaultCacheRefreshFrequency(Type.WEB)), true, new ConcreteJWKSetProvider(Type.WEB));
                    localRef = new JWTProcessor.Builder().setProvider(cachedProvider).build();
                    jwtProcessor = localRef;
                }
            }
        }
        return localRef;
    }

    /**
     * Builds headers with a token for tenantId, the fixed value "_internal", the system admin role
     * and an expiry 30 minutes from now in UTC. Signing failures become IllegalStateException,
     * which executeHttpMethod wraps in DnsRestClientException.
     */
    private Map<String,String> getAuthorizationHeader(String tenantId) {
        try {
            final JWTAuthData jwtAuthData = new JWTAuthData(
                tenantId,
                "_internal",
                new Date(Clock.systemUTC().millis() + JWT_EXPIRATION_PERIOD_MS),
                new String[]{UserRole.SYSTEM_ADMIN.getOciRoleName()});
            final String jwtToken = getJwtProcessor().toJWT(jwtAuthData);
            final Map<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + jwtToken);
            headerMap.put("Content-Type", "application/json");
            return headerMap;
        } catch (NoAlgorithmFoundException | JOSEException e) {
            throw new IllegalStateException("Failed to setup authorization headers", e);
        }
    }

    /**
     * Statuses 200 to 299 pass, so 204 is accepted while 301 or 404 throw; a null response is let
     * through unchecked.
     */
    private void validateResponse(HttpMethod method, String urlPath, ResponseObject responseObject) throws DnsRestClientException {
        if (responseObject != null) {
            int statusCode = responseObject.getStatus();
            boolean isRequestSuccessful = (statusCode >= 200 && statusCode < 300);
            if (!isRequestSuccessful) {
                String message = String.format("%s request to %s execution is not successful with status code : %s and error : %s",
                        method, urlPath, statusCode, responseObject.getText());
                logger.error(message);
                throw new DnsRestClientException(message);
            }
        }
    }

    /**
     * Only POST and GET are dispatched; GET ignores payload and charset, which is why its callers
     * pass null. Any exception, including the unsupported-method and validation ones, is wrapped
     * in a new DnsRestClientException carrying the same message.
     */
    private ResponseObject executeHttpMethod(HttpMethod httpMethod, String tenantId, String urlPath,  String payload,
                                             Charset charset, boolean toValidateResponse) throws DnsRestClientException {
        try {
            ResponseObject responseObject;
            if (httpMethod == HttpMethod.POST) {
                responseObject = client.doPostRawResponse(urlPath, payload, charset, Collections.emptyMap(), getAuthorizationHeader(tenantId));
            } else if (httpMethod == HttpMethod.GET){
                responseObject = client.doGetRawResponse(urlPath, Collections.emptyMap(), getAuthorizationHeader(tenantId));
            } else {
                throw new DnsRestClientException("Unsupported HTTP method " + httpMethod.name() + " for url path " + urlPath);
            }

            // Callers that treat some non-2xx status specially pass false and validate for
            // themselves.
            if (toValidateResponse) {
                validateResponse(httpMethod, urlPath, responseObject);
            }
            return responseObject;
        } catch (Exception ex) {
            throw new DnsRestClientException(ex.getMessage(), ex);
        }
    }

    public ResolveDnsResponse resolve(ResolveDnsRequest resolveDnsRequest) throws DnsRestClientException {
        try {
            String payload = OBJECT_MAPPER.writeValueAsString(resolveDnsRequest);
            // The token is signed for the tenant id taken from the request itself.
            ResponseObject responseObject = executeHttpMethod(HttpMethod.POST, resolveDnsRequest.getTenantId(), RESOLVE_URL_PATH, payload, StandardCharsets.UTF_8, true);
            return OBJECT_MAPPER.readValue(responseObject.getText(), ResolveDnsResponse.class);
        } catch (Exception ex) {
            throw new DnsRestClientException(ex.getMessage(), ex);
        }
    }

    public ResolveDnsResponse getResolvedJob(String tenantId, String jobId) throws DnsRestClientException {
        try {
            // Both ids become path segments, e.g. tenant t1 and job j9 give
            // /rest/v1/dns/resolved/t1/j9.
            ResponseObject responseObject = executeHttpMethod(HttpMethod.GET, tenantId, RESOLVED_URL_PATH + "/" + tenantId + "/" + jobId, null, null, true);
            return OBJECT_MAPPER.readValue(responseObject.getText(), ResolveDnsResponse.class);
        } catch (Exception ex) {
            throw new DnsRestClientException(ex.getMessage(), ex);
        }
    }

    public void setResolved(String tenantId, ResolveDnsResponse resolveDnsResponse) throws DnsRestClientException {
        try {
            String payload = OBJECT_MAPPER.writeValueAsString(resolveDnsResponse);
            // Passes false, so an error status is not raised and the reply is discarded; only
            // exceptions from serialization or the HTTP call propagate.
            executeHttpMethod(HttpMethod.POST, tenantId, RESOLVED_URL_PATH, payload, StandardCharsets.UTF_8, false);
        } catch (Exception ex) {
            throw new DnsRestClientException(ex.getMessage(), ex);
        }
    }

    public DnsConfiguration addOrUpdateDnsConfiguration(DnsConfiguration dnsConfiguration) throws DnsRestClientException {
        try {
            String payload = OBJECT_MAPPER.writeValueAsString(dnsConfiguration);
            ResponseObject responseObject = executeHttpMethod(HttpMethod.POST, dnsConfiguration.getTenantId(), CONFIG_URL_PATH, payload, StandardCharsets.UTF_8, true);
            return OBJECT_MAPPER.readValue(responseObject.getText(), DnsConfiguration.class);
        } catch (Exception ex) {
            throw new DnsRestClientException(ex.getMessage(), ex);
        }
    }

    public DnsConfiguration getDnsConfiguration(String tenantId) throws DnsRestClientException {
        return getDnsConfiguration(tenantId, null);
    }

    public DnsConfiguration getDnsConfiguration(String tenantId, String auUuid) throws DnsRestClientException {
        try {
            String urlPath = CONFIG_URL_PATH + "/" + tenantId;
            // The query parameter is added only for a non-empty auUuid, e.g. t1 and a1 give
            // /rest/v1/dns/config/t1?auUuid=a1.
            if (!StringUtils.isEmpty(auUuid)) {
                urlPath =  urlPath + "?auUuid=" + auUuid;
            }
            // Validation is deferred so a 404 returns null instead of throwing, while other
            // non-2xx statuses still raise an error.
            ResponseObject responseObject = executeHttpMethod(HttpMethod.GET, tenantId, urlPath, null, null, false);
            if (responseObject.getStatus() == 404) {
                return null;
            }
            validateResponse(HttpMethod.GET, urlPath, responseObject);
            return OBJECT_MAPPER.readValue(responseObject.getText(), DnsConfiguration.class);
        } catch (Exception ex) {
            throw new DnsRestClientException(ex.getMessage(), ex);
        }
    }

}
