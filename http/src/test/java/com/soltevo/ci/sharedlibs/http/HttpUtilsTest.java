/*
 * Tests the shared HTTP helpers: the switch in HttpClientUtils that turns off certificate
 * validation, propagation of B3 tracing headers, UriBuilder, the bearer prefix, and conversion of
 * RequestException to its unchecked form. The clear method resets the SSL system property and the
 * TracingHeaders state after each test, because both outlive a single test otherwise.
 */
package com.soltevo.ci.sharedlibs.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HttpUtilsTest {

    @AfterEach
    void clear() {
        System.clearProperty(SslUtils.getDisableCertValidationProperty());
        TracingHeaders.clear();
    }

    @Test
    void newClientBuilderTrustsAllOnlyWhenThePropertySaysSo() throws Exception {
        // Loads a key and certificate for localhost from a PKCS12 resource on the test classpath.
        // The default client is expected to reject this certificate.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpUtilsTest.class.getResourceAsStream("/localhost.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are supplied. Null trust managers and null randomness select the
        // defaults, which is enough for a server presenting its own certificate.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // The status 204 is sent with a length of -1, meaning no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            HttpRequest request = HttpRequest.newBuilder(
                    URI.create("https://localhost:" + server.getAddress().getPort() + "/")).build();
            // Without the property, the handshake fails and send throws IOException.
            assertThrows(IOException.class, () -> HttpClientUtils.newClientBuilder().build()
                    .send(request, HttpResponse.BodyHandlers.discarding()));

            // A builder created after the property is set to "true" accepts the certificate, and
            // the request completes with 204.
            System.setProperty(SslUtils.getDisableCertValidationProperty(), "true");
            assertEquals(204, HttpClientUtils.newClientBuilder().build()
                    .send(request, HttpResponse.BodyHandlers.discarding()).statusCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void outgoingHeadersKeepTheIncomingTraceAndParentTheIncomingSpan() {
        // The header names differ in case, lower-case trace ID and mixed-case span ID, and both
        // are expected to be picked up.
        TracingHeaders.addIncoming(Map.of("x-b3-traceid", "trace-1", "X-B3-SpanId", "span-1", "Other", "x"));
        Map<String, String> outgoing = TracingHeaders.createOutgoing();
        assertEquals("trace-1", outgoing.get(TracingHeaders.B3_TRACE_ID));
        assertEquals("span-1", outgoing.get(TracingHeaders.B3_PARENT_SPAN_ID));
        // The outgoing request keeps the incoming trace ID, makes the incoming span its parent,
        // and gets a fresh 16-character span ID of its own.
        assertEquals(16, outgoing.get(TracingHeaders.B3_SPAN_ID).length());
        assertNotEquals("span-1", outgoing.get(TracingHeaders.B3_SPAN_ID));

        // startTrace replaces the incoming context. The next outgoing headers carry a new
        // 32-character trace ID with no parent span, and getTraceId returns that same ID.
        TracingHeaders.startTrace();
        Map<String, String> fresh = TracingHeaders.createOutgoing();
        assertEquals(32, fresh.get(TracingHeaders.B3_TRACE_ID).length());
        assertFalse(fresh.containsKey(TracingHeaders.B3_PARENT_SPAN_ID));
        assertEquals(fresh.get(TracingHeaders.B3_TRACE_ID), TracingHeaders.getTraceId());
    }

    @Test
    void uriBuilderJoinsBaseUriPathAndQuery() {
        // The base URI supplies scheme, user info, host and port, while its path "/ignored" is
        // replaced by path(). A list of values repeats the parameter name (id=1&id=2).
        URI uri = UriBuilder.newBuilder()
                .baseUri(URI.create("https://user@svc:8443/ignored"))
                .path("/rest/v1/items")
                .queryParams("id", List.of("1", "2"))
                .queryParam("q", "a b")
                .queryParam("f", "x&y=z+1")
                .fragment("top")
                .build();
        // Query values are percent-encoded: space becomes %20, & becomes %26, = becomes %3D and +
        // becomes %2B. Without this, the f value would split into extra parameters.
        assertEquals("https://user@svc:8443/rest/v1/items?id=1&id=2&q=a%20b&f=x%26y%3Dz%2B1#top", uri.toString());
        // A host alone, with no scheme or base URI, is expected to be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> UriBuilder.newBuilder().host("svc").build());
        assertEquals("Bearer abc", HttpHeaders.withBearerPrefix("abc"));
        assertThrows(IllegalArgumentException.class, () -> HttpHeaders.withBearerPrefix(""));
    }

    @Test
    void requestExceptionTakesTheErrorsMessageAndKeepsItUnchecked() {
        RequestError error = RequestError.builder().statusCode(404).errorMessage("no task").errorCode("NOT_FOUND").build();
        // No message is set, so build takes the request error's message ("no task").
        RequestException checked = RequestException.builder().requestError(error).build();
        assertEquals("no task", checked.getMessage());
        HttpRequestException unchecked = checked.toHttpRequestException();
        assertEquals("no task", unchecked.getMessage());
        assertSame(error, unchecked.getRequestError());
    }
}
