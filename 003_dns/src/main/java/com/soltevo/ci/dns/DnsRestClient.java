package com.soltevo.ci.dns;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltevo.oci.authorization.UserRole;
import com.soltevo.oci.clients.http.HttpRequestClient;
import com.soltevo.oci.clients.http.ResponseObject;
import com.soltevo.oci.jwt.JWTAuthData;
import com.soltevo.oci.jwt.JWTUtils;
import com.soltevo.oci.properties.ContainerInjectedProperties;

import io.netty.handler.codec.http.HttpMethod;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Clock;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client for the DNS service REST endpoints. Every failure reaches callers as
 * DnsRestClientException.
 */
public class DnsRestClient {
	public final static Logger logger = LogManager.getLogger(DnsRestClient.class);
	public static final String SERVICE_DNS_HOST_URL = "service.dns.url";
	private static final String DEFAULT_SERVICE_DNS_HOST_URL=
			"https://ci-service-dns.oci.svc.cluster.local:8443";

	private static final String BASE_URL_PATH = "/rest/v1/dns";
	final static String RESOLVE_URL_PATH = BASE_URL_PATH + "/resolve";
	final static String RESOLVED_URL_PATH = BASE_URL_PATH + "/resolved";
	final static String CONFIG_URL_PATH = BASE_URL_PATH + "/config";

	private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	/**
	 * Ten minutes, which is 600000 ms, narrowed to int for the client.
	 */
	private static final int CONNECTION_TIMEOUT_MS = (int) TimeUnit.MINUTES.toMillis(10);
	/**
	 * Tokens expire 30 minutes after they are built. A new token is built for every request.
	 */
	private static final long JWT_EXPIRATION_PERIOD_MS = TimeUnit.MINUTES.toMillis(30);

	private final HttpRequestClient client;

	/**
	 * The URL comes from the injected property, or the in-cluster default if the property is
	 * absent. A malformed URL is logged and rethrown.
	 */
	public DnsRestClient() throws DnsRestClientException {
		String dnsServiceUrl = ContainerInjectedProperties
				.getString(SERVICE_DNS_HOST_URL, DEFAULT_SERVICE_DNS_HOST_URL );

		try {
			URL serviceURL = new URL(dnsServiceUrl);
			client = new HttpRequestClient(serviceURL, CONNECTION_TIMEOUT_MS);
			client.enableErrorTraceInResponse();
		} catch (MalformedURLException ex) {
			logger.error(ex.getMessage(), ex);
			throw new DnsRestClientException(ex.getMessage(), ex);
		}
	}

	/**
	 * Builds a system-admin token for the "_internal" subject on each call, so expiry always
	 * counts from the current request.
	 */
	private Map<String, String> getAuthorizationHeader() {
		JWTAuthData jwtAuthData = new JWTAuthData(
				null,
				"_internal",
				new Date(Clock.systemUTC().millis() + JWT_EXPIRATION_PERIOD_MS),
				new String[] { UserRole.SYSTEM_ADMIN.getOciRoleName() });
		String jwtToken = JWTUtils.toJWT(jwtAuthData);

		Map<String, String> headerMap = new HashMap<>();
		headerMap.put("Authorization", "Bearer " + jwtToken);
		headerMap.put("Content-Type", "application/json");
		return headerMap;
	}

	/**
	 * Only 2xx passes. A null response is not treated as a failure here.
	 */
	private void validateResponse(HttpMethod method, String urlPath, ResponseObject responseObject) throws DnsRestClientException {
		if (responseObject != null) {
			int statusCode = responseObject.getStatus();
			boolean isRequestSuccessful = statusCode >= 200 && statusCode < 300;
			if (!isRequestSuccessful) {
				String message = String.format("%s request to %s execution is not successful with status code : %s and error : %s",
						method, urlPath, statusCode, responseObject.getText());
				logger.error(message);
				throw new DnsRestClientException(message);
			}
		}
	}

	private ResponseObject executeHttpMethod(HttpMethod httpMethod, String urlPath, String payload) throws DnsRestClientException {
		return executeHttpMethod(httpMethod, urlPath, payload, true);
	}

	/**
	 * Only POST and GET are supported; any other method is rejected. Every exception is rewrapped,
	 * so a status failure arrives nested one level deeper.
	 */
	private ResponseObject executeHttpMethod(HttpMethod httpMethod, String urlPath, String payload, boolean toValidateResponse)
			throws DnsRestClientException {
		try {
			ResponseObject responseObject;
			if (httpMethod == HttpMethod.POST) {
				responseObject = client.doPostRawResponse(urlPath, payload, Collections.emptyMap(), getAuthorizationHeader());
			} else if (httpMethod == HttpMethod.GET) {
				responseObject = client.doGetRawResponse(urlPath, Collections.emptyMap(), getAuthorizationHeader());
			} else {
				throw new DnsRestClientException("Unsupported HTTP method " + httpMethod.name() + " for url path " + urlPath);
			}
			if (toValidateResponse) {
				validateResponse(httpMethod, urlPath, responseObject );
			}
			return responseObject;
		}catch (Exception ex) {
			throw new DnsRestClientException(ex.getMessage(), ex);
		}
	}

	/**
	 * Posts the request as JSON and maps the reply body to ResolveDnsResponse.
	 */
	public ResolveDnsResponse resolve(ResolveDnsRequest resolveDnsRequest) throws DnsRestClientException {
		try {
			String payload = OBJECT_MAPPER.writeValueAsString(resolveDnsRequest);
			ResponseObject responseObject = executeHttpMethod(HttpMethod.POST,RESOLVE_URL_PATH, payload);
			return OBJECT_MAPPER.readValue(responseObject.getText(), ResolveDnsResponse.class);
		} catch (Exception ex) {
			throw new DnsRestClientException(ex.getMessage(), ex);
		}
	}

	/**
	 * Reads the result of an earlier resolve by tenant and job id. Both values go into the path as
	 * given.
	 */
	public ResolveDnsResponse getResolvedJob(String tenantId, String jobId) throws DnsRestClientException  {
		try {
			ResponseObject responseObject = executeHttpMethod(HttpMethod.GET, RESOLVED_URL_PATH + "/" + tenantId + "/" + jobId, null);
			return OBJECT_MAPPER.readValue(responseObject.getText(), ResolveDnsResponse.class);
		} catch (Exception ex) {
			throw new DnsRestClientException(ex.getMessage(), ex);
		}
	}

	public DnsConfiguration addOrUpdateDnsConfiguration(DnsConfiguration dnsConfiguration) throws DnsRestClientException {
		try {
			String payload = OBJECT_MAPPER.writeValueAsString(dnsConfiguration);
			ResponseObject responseObject = executeHttpMethod(HttpMethod.POST, CONFIG_URL_PATH, payload);
			return OBJECT_MAPPER.readValue(responseObject.getText(), DnsConfiguration.class);
		} catch (Exception ex) {
			throw new DnsRestClientException(ex.getMessage(), ex);
		}
	}

	/**
	 * Tenant-level lookup. Returns null when the service holds no configuration.
	 */
	public DnsConfiguration getDnsConfiguration(String tenantId) throws DnsRestClientException {
		return getDnsConfiguration(tenantId, null);
	}

	public DnsConfiguration getDnsConfiguration(String tenantId, String auUuid) throws DnsRestClientException {
		try {
			String urlPath = CONFIG_URL_PATH + "/" + tenantId;
			// A null or empty auUuid leaves out the query, so the lookup covers the whole tenant.
			if (!StringUtils.isEmpty(auUuid)) {
				urlPath += "?auUuid=" + auUuid;
			}
			// Validation is deferred so that a 404 can be turned into null before non-2xx codes
			// raise.
			ResponseObject responseObject = executeHttpMethod(HttpMethod.GET, urlPath, null, false);
			// no stored configuration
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
