/*
 * Runs CollectorRestClient against an in-process HTTP server on the loopback address. The server
 * records each request's method, path and query, its Authorization header and its body, and
 * answers with whatever status and text the test last set through answer. Each test sets a reply,
 * calls the client, then checks the recorded requests, the Bearer token sent and what was parsed,
 * including empty and failing replies.
 */
package com.soltevo.ci.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jwt.SignedJWT;
import com.soltevo.ci.client.RequestContext;
import com.soltevo.ci.collector.client.CollectorRestClient;
import com.soltevo.ci.collector.client.CollectorRestClientException;
import com.soltevo.ci.collector.client.DataSourceApi;
import com.soltevo.ci.collector.client.DataSourceTypeApi;
import com.soltevo.ci.collector.domain.datasource.DataSourceAttribute;
import com.soltevo.ci.collector.domain.datasource.response.DataSourceResponse;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceType;
import com.soltevo.ci.collector.domain.datasourcetype.DataSourceTypeAttribute;
import com.soltevo.ci.dns.ResolveDnsRequest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CollectorRestClientTest {

    /**
     * A data source reply with an extra unknown field, which must not stop parsing, and one string
     * attribute.
     */
    private static final String DATA_SOURCE = "{\"id\":5,\"auId\":2,\"name\":\"ds5\",\"type\":\"REGULAR\",\"active\":true,"
        + "\"unknown\":1,\"attributes\":[{\"name\":\"foundation.ip\",\"type\":\"string\",\"value\":\"h1\"}]}";

    private HttpServer server;
    private CollectorRestClient client;
    /**
     * A context holding a ready token, which the client must send unchanged after "Bearer ".
     */
    private final RequestContext token = new RequestContext("caller-token");
    /**
     * Filled by the server handler in arrival order; JUnit's default fresh instance per test
     * starts it empty.
     */
    private final List<String> requests = new ArrayList<>();
    private String authorization;
    private String body;
    private int status;
    private String reply;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the client's
        // base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            requests.add(exchange.getRequestMethod() + " " + uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is how an empty reply is
            // sent.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        client = new CollectorRestClient("http://localhost:" + server.getAddress().getPort());
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private void answer(int status, String reply) {
        this.status = status;
        this.reply = reply;
    }

    @Test
    void dataSourceReadsParseTheCollectorsAnswers() throws Exception {
        DataSourceApi api = client.getDataSourceApi();
        answer(200, DATA_SOURCE);
        // The expand value becomes an expand query parameter.
        DataSourceResponse dataSource = api.getDataSource(token, 5L, "packages");
        assertEquals("GET /rest/v1/collector/datasources/5?expand=packages", requests.get(0));
        assertEquals("Bearer caller-token", authorization);
        assertEquals("ds5", dataSource.getName());
        DataSourceAttribute<?> attribute = dataSource.getAttributes().iterator().next();
        assertEquals("foundation.ip", attribute.getName());
        assertEquals("h1", attribute.getValue());

        // The same one-element list answers the next three calls, which use three different paths.
        answer(200, "[" + DATA_SOURCE + "]");
        assertEquals(2L, api.getAllDataSources(token).get(0).getAuId());
        assertEquals(5L, api.getAllDataSourceResponsesForAcquisitionUnit(token, 2L).get(0).getId());
        assertEquals("ds5", api.getAllDataSourcesForAcqusitionUnit(token, 2L).get(0).getName());
        answer(200, "[{\"id\":6,\"auId\":2,\"name\":\"ds6\"}]");
        // The set collapses equal elements, so the check expects one distinct data source from the
        // one-element reply.
        assertEquals(1, new HashSet<>(api.getAllDataSourcesForAcqusitionUnit(token, 2L)).size());
        // Both reads spelled getAllDataSourcesForAcqusitionUnit hit au/2, while
        // getAllDataSourceResponsesForAcquisitionUnit uses acquisitionUnit/2.
        assertEquals(List.of("GET /rest/v1/collector/datasources/5?expand=packages",
            "GET /rest/v1/collector/datasources", "GET /rest/v1/collector/datasources/acquisitionUnit/2",
            "GET /rest/v1/collector/datasources/au/2", "GET /rest/v1/collector/datasources/au/2"), requests);

        // An empty body gives null for a single read but an empty list for a list read; a blank
        // expand adds no query, as the sixth request shows.
        answer(200, "");
        assertNull(api.getDataSource(token, 5L, " "));
        assertEquals("GET /rest/v1/collector/datasources/5", requests.get(5));
        assertTrue(api.getAllDataSources(token).isEmpty());
        // A 500 reply must raise CollectorRestClientException carrying that status code.
        answer(500, "broken");
        CollectorRestClientException failure = assertThrows(CollectorRestClientException.class,
            () -> api.getDataSource(token, 5L, null));
        assertEquals(500, failure.getStatusCode());
    }

    @Test
    void dataSourceTypeReadsSendTheIdsAndReadTypedAttributes() throws Exception {
        DataSourceTypeApi api = client.getDataSourceTypeApi();
        // An identity rather than a token, so the client must sign its own JWT from the tenant,
        // user and claims.
        RequestContext identity = new RequestContext("t1", "alice", Map.of("site", "lab"), new String[] {"admin"});
        answer(200, "[{\"id\":3,\"name\":\"ontap\",\"packages\":[{\"id\":\"foundation\",\"displayName\":\"Inventory\","
            + "\"mandatory\":true,\"attributes\":[{\"name\":\"poll\",\"type\":\"integer\",\"defaultValue\":600,"
            + "\"guiorder\":1,\"level\":\"BASIC\",\"bulkEditable\":true}]}]}]");

        // A LinkedHashSet keeps the ids in insertion order, so the query can be checked as
        // ids=3,5.
        List<DataSourceType> types = api.getDataSourceTypes(identity, new LinkedHashSet<>(List.of(3L, 5L)));
        assertEquals("GET /rest/v1/collector/datasource_types?ids=3,5", requests.get(0));
        // The token is only parsed, not verified, to read the subject, the tenantId claim and the
        // custom site claim.
        var claims = SignedJWT.parse(authorization.substring("Bearer ".length())).getJWTClaimsSet();
        assertEquals("alice", claims.getSubject());
        assertEquals("t1", claims.getStringClaim("tenantId"));
        assertEquals("lab", claims.getStringClaim("site"));
        DataSourceTypeAttribute poll = types.get(0).getPackages().get(0).getAttributes().get(0);
        // The type text integer must map to Type.INTEGER, and the default 600 must arrive as an
        // Integer.
        assertEquals(DataSourceTypeAttribute.Type.INTEGER, poll.getTypeEnum());
        assertEquals(600, poll.getDefaultValue());
        assertEquals(DataSourceTypeAttribute.Level.BASIC, poll.getLevel());
        assertTrue(types.get(0).getPackages().get(0).isMandatory());

        // The type list set above still answers these calls; the two listing paths differ,
        // datasource_types against datasourceTypes.
        assertEquals(3L, api.getDataSourceTypes(token).get(0).getId());
        assertEquals("ontap", api.getAllDataSourceTypes(token).get(0).getName());
        answer(200, "{\"id\":3,\"name\":\"ontap\"}");
        assertEquals("ontap", api.getDataSourceType(token, 3L).getName());
        assertEquals(List.of("GET /rest/v1/collector/datasource_types", "GET /rest/v1/collector/datasourceTypes",
            "GET /rest/v1/collector/datasourceTypes/3"), requests.subList(1, 4));
        // Unlike getAllDataSources, an empty body here gives null, not an empty list.
        answer(200, "");
        assertNull(api.getDataSourceTypes(token));
    }

    @Test
    void resolveDnsPostsTheRequestForTheTenantsAu() throws Exception {
        ResolveDnsRequest request = new ResolveDnsRequest();
        request.setTenantId("t1");
        request.setHostNames(List.of("db"));
        answer(204, "");
        client.resolveDns("t1", "au1", request);
        assertEquals("POST /rest/v1/collector/auevent/dns/t1/au1", requests.get(0));
        assertTrue(body.contains("\"hostNames\":[\"db\"]"), body);
        var claims = SignedJWT.parse(authorization.substring("Bearer ".length())).getJWTClaimsSet();
        assertEquals("t1", claims.getStringClaim("tenantId"));
        // No caller context is passed, so the token carries the tenant and the fixed subject
        // _internal.
        assertEquals("_internal", claims.getSubject());

        // A 300 is outside 2xx and must throw, with the reply text as the message.
        answer(300, "moved");
        CollectorRestClientException failure = assertThrows(CollectorRestClientException.class,
            () -> client.resolveDns("t1", "au1", request));
        assertEquals(300, failure.getStatusCode());
        assertEquals("moved", failure.getMessage());
        // A base URL that cannot be parsed must fail in the constructor.
        assertThrows(CollectorRestClientException.class, () -> new CollectorRestClient("not a url"));
    }
}
