/*
 * Tests the DNS REST client against a loopback HTTP server that records the method and URI, body
 * and Authorization header of each request, and replies with whatever status and body the last
 * answer call set. start binds the server and points the client's service-URL system property at
 * it before each test. stop removes both afterwards so that no test reaches another test's server.
 * The first two tests check request shape, token claims, JSON mapping and error handling. The last
 * two exercise DnsEntry merging and the InetAddressEntry lookup helpers without touching the
 * server.
 */
package com.soltevo.ci.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DnsRestClientTest {

    /**
     * The handler reads status and reply on every request, and answer sets them. The four recorded
     * fields are overwritten by each request, so an assertion only ever sees the most recent call.
     */
    private HttpServer server;
    private int status;
    private String reply;
    private String requestLine;
    private String requestBody;
    private String authorization;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, and binding to the loopback address keeps the
        // server local to the test machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requestLine = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server there is no body. An empty reply such as the 404
            // case therefore goes out with no content instead of a zero-length body.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The property can only be set after start, because the port is known only once the server
        // is bound. Clients created inside the tests then send to this server.
        System.setProperty(DnsRestClient.SERVICE_DNS_HOST_URL, "http://localhost:" + server.getAddress().getPort());
    }

    @AfterEach
    void stop() {
        server.stop(0);
        // Clearing the property keeps later tests from picking up the URL of a stopped server.
        System.clearProperty(DnsRestClient.SERVICE_DNS_HOST_URL);
    }

    private void answer(int status, String reply) {
        this.status = status;
        this.reply = reply;
    }

    @Test
    void resolvePostsTheRequestWithATokenForItsTenant() throws Exception {
        // The reply holds a completed job plus a DNS entry that maps host "db" to a single
        // address, so both halves of the response mapping get checked.
        answer(200, "{\"resolveDnsJob\":{\"jobId\":\"j1\",\"tenantId\":\"t1\",\"status\":\"COMPLETE\"},"
            + "\"dnsEntry\":{\"auUuid\":\"au1\",\"ttl\":60,\"dnsEntryMap\":{\"db\":[{\"hostAddress\":\"10.0.0.5\","
            + "\"hostName\":\"db\",\"canonicalHostName\":\"db.example.com\"}]}}}");
        ResolveDnsRequest request = new ResolveDnsRequest();
        request.setTenantId("t1");
        request.setAuUuid("au1");
        request.setHostNames(List.of("db"));

        ResolveDnsResponse response = new DnsRestClient().resolve(request);

        assertEquals("POST /rest/v1/dns/resolve", requestLine);
        assertTrue(requestBody.contains("\"hostNames\":[\"db\"]"), requestBody);
        // Strips the "Bearer " prefix before parsing. The test expects the token to carry the
        // request's tenant as tenantId and the single role system_admin.
        SignedJWT jwt = SignedJWT.parse(authorization.substring("Bearer ".length()));
        assertEquals("t1", jwt.getJWTClaimsSet().getStringClaim("tenantId"));
        assertEquals(List.of("system_admin"), jwt.getJWTClaimsSet().getStringListClaim("roles"));
        assertEquals("j1", response.getResolveDnsJob().getJobId());
        assertEquals("db.example.com",
            response.getDnsEntry().getDnsEntryMap().get("db").get(0).getCanonicalHostName());
    }

    @Test
    void resolvedJobsAndConfigurationsGoThroughTheService() throws Exception {
        DnsRestClient client = new DnsRestClient();
        answer(200, "{\"resolveDnsJob\":{\"jobId\":\"j1\",\"tenantId\":\"t1\",\"status\":\"COMPLETE\"}}");
        assertEquals("COMPLETE", client.getResolvedJob("t1", "j1").getResolveDnsJob().getStatus());
        assertEquals("GET /rest/v1/dns/resolved/t1/j1", requestLine);

        // The 500 answer stays in place for two calls. setResolved is expected to return without
        // throwing and is only checked for its request line, while getResolvedJob is expected to
        // throw DnsRestClientException.
        answer(500, "down");
        client.setResolved("t1", new ResolveDnsResponse());
        assertEquals("POST /rest/v1/dns/resolved", requestLine);
        assertThrows(DnsRestClientException.class, () -> client.getResolvedJob("t1", "j1"));

        DnsConfiguration configuration = new DnsConfiguration();
        configuration.setTenantId("t1");
        configuration.setDomainNames(List.of("example.com"));
        answer(200, "{\"tenantId\":\"t1\",\"domainNames\":[\"example.com\"],\"requireFqdn\":true}");
        assertTrue(client.addOrUpdateDnsConfiguration(configuration).getRequireFqdn());
        assertTrue(requestBody.contains("\"domainNames\":[\"example.com\"]"), requestBody);

        // A 404 with an empty body is expected to yield null rather than an exception. The auUuid
        // goes out as a query parameter, and the one-argument overload sends no query at all.
        answer(404, "");
        assertNull(client.getDnsConfiguration("t1", "au1"));
        assertEquals("GET /rest/v1/dns/config/t1?auUuid=au1", requestLine);
        answer(500, "boom");
        DnsRestClientException failure = assertThrows(DnsRestClientException.class,
            () -> client.getDnsConfiguration("t1"));
        // The exception message is expected to include the status code, for example "500".
        assertTrue(failure.getMessage().contains("500"), failure.getMessage());
        assertEquals("GET /rest/v1/dns/config/t1", requestLine);
    }

    @Test
    void addAllDnsKeepsTheStoredOrderAndDropsDuplicates() {
        InetAddressEntry a = new InetAddressEntry("10.0.0.1", "a", "a");
        InetAddressEntry b = new InetAddressEntry("10.0.0.2", "b", "b");
        InetAddressEntry c = new InetAddressEntry("10.0.0.3", "c", "c");
        DnsEntry entry = new DnsEntry("au1");
        // Stored list starts as [b]. Adding [a, b, a] appends a once and skips the b already
        // present, and adding [c] appends it, giving [b, a, c].
        entry.addAllDns("host", new ArrayList<>(List.of(b)));
        entry.addAllDns("host", List.of(a, b, a));
        entry.addAllDns("host", List.of(c));
        List<InetAddressEntry> stored = entry.getDnsEntryMap().get("host");
        assertEquals(List.of(b, a, c), stored);
    }

    @Test
    void lookupEncodingsAreMarkedAndConcatPutsOneDot() {
        InetAddressEntry concat = InetAddressEntry.createConcatDomainLookup("db", ".example.com");
        assertEquals("db.example.com", concat.getCanonicalHostName());
        // Both a suffix with a leading dot and one without one give "db.example.com", with exactly
        // one dot between host and domain.
        assertEquals("db.example.com", InetAddressEntry.createConcatDomainLookup("db", "example.com").getCanonicalHostName());
        assertTrue(InetAddressEntry.isConcatDomainLookup(concat) && InetAddressEntry.isLookupEncoding(concat));
        assertTrue(InetAddressEntry.isReverseLookup(InetAddressEntry.reverseLookup()));
        assertTrue(InetAddressEntry.isBarenameLookup(InetAddressEntry.barenameLookup()));
        assertEquals(",10.0.0.1", InetAddressEntry.lookupEncoding("10.0.0.1"));
        assertTrue(!InetAddressEntry.addressInvalid().isValid() && concat.isValid());
    }
}
