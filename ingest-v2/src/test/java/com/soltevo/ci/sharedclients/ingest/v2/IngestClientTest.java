/*
 * Tests the ingest v2 client and the default odata processor against a MockWebServer. setUp points
 * the base-URL property at the server, registers a counting token generator, the client and the
 * processor in their suppliers, cuts polling to 10 ms and writes a small odata file into a
 * temporary directory. tearDown clears the suppliers in reverse order, then the property, then
 * stops the server. The tests cover the upload request format, mapping of error bodies, a new
 * token after a 401, polling until completion, and reporting of failed and endless tasks.
 */
package com.soltevo.ci.sharedclients.ingest.v2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.common.hash.Hashing;
import com.soltevo.ci.sharedclients.ingest.v2.client.IngestClient;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.util.OdataProcessorDefault;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.soltevo.ci.sharedlibs.jwt.JwtGenerator;
import com.soltevo.ci.sharedlibs.jwt.JwtGeneratorSupplier;
import com.soltevo.ci.sharedlibs.jwt.JwtSpec;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IngestClientTest {

    /**
     * Counts generated tokens. Each token is "token-N" with a new N, so a test can tell a reused
     * token from a freshly generated one by comparing against the latest count.
     */
    static final AtomicInteger GENERATED = new AtomicInteger();

    public static class TestGenerator implements JwtGenerator {
        @Override
        public String generateJwt(JwtSpec jwtSpec) {
            return "token-" + GENERATED.incrementAndGet();
        }
    }

    @TempDir
    Path dir;
    MockWebServer server;
    Path odataFile;

    @BeforeEach
    void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty(IngestClient.BASE_URL_PROPERTY_NAME, server.url("/").toString());
        JwtGeneratorSupplier.init(TestGenerator.class);
        IngestServiceApiSupplier.init(IngestClient.class);
        OdataProcessorApiSupplier.init(OdataProcessorDefault.class);
        // A 10 ms poll period keeps the processOdata tests, which poll status repeatedly, short.
        OdataProcessorDefault.get().setPollPeriodMs(10);
        odataFile = Files.writeString(dir.resolve("odata.json"), "{\"storage\":[{\"key\":\"s1\"}]}");
    }

    @AfterEach
    void tearDown() throws Exception {
        OdataProcessorApiSupplier.clear();
        IngestServiceApiSupplier.clear();
        JwtGeneratorSupplier.clear();
        System.clearProperty(IngestClient.BASE_URL_PROPERTY_NAME);
        server.shutdown();
    }

    private static JwtSpec spec() {
        return JwtSpec.create().setTenantId("t1").setLogin("u1");
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    void uploadSendsTheGzippedFileWithItsChecksum() throws Exception {
        // The unknown "extra" field must not break parsing of the upload response.
        server.enqueue(json(200, "{\"taskId\":\"task-1\",\"extra\":1}"));
        assertEquals("task-1", IngestServiceApiSupplier.get().uploadOdata(7L, odataFile, spec()).taskId);

        RecordedRequest request = server.takeRequest();
        HttpUrl url = request.getRequestUrl();
        byte[] body = request.getBody().readByteArray();
        assertEquals("POST", request.getMethod());
        assertEquals("/rest/foundation-ingest/v2/odata/upload", url.encodedPath());
        assertEquals("application/octet-stream", request.getHeader("Content-Type"));
        // GENERATED.get() is the latest token number, so the request must carry the most recently
        // generated token.
        assertEquals("Bearer token-" + GENERATED.get(), request.getHeader("Authorization"));
        assertEquals("7", url.queryParameter("originatorId"));
        assertEquals("GZIP", url.queryParameter("compressionType"));
        // compressedSizeBytes must equal the length of the gzipped body that was sent, not the
        // length of the original file.
        assertEquals(String.valueOf(body.length), url.queryParameter("compressedSizeBytes"));
        assertEquals("MURMUR_HASH_3_128_X64", url.queryParameter("checksumType"));
        // The checksum is Murmur3 128-bit over the uncompressed file, in upper-case hexadecimal.
        assertEquals(Hashing.murmur3_128().hashBytes(Files.readAllBytes(odataFile)).toString().toUpperCase(),
            url.queryParameter("checksumBase16"));
        assertArrayEquals(Files.readAllBytes(odataFile),
            new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes());
        // The test expects no odata.json.gz beside the source file once the upload returns.
        assertFalse(Files.exists(dir.resolve("odata.json.gz")));
    }

    @Test
    void errorBodiesBecomeRequestErrorsAndA401DropsTheToken() throws Exception {
        IngestServiceApi api = IngestServiceApiSupplier.get();
        // An empty task set is expected to return a response with null values without sending any
        // request, which the zero request count confirms.
        assertNull(api.fetchBulkStatus(Set.of(), spec()).values);
        assertEquals(0, server.getRequestCount());

        // A JSON error body becomes the RequestError's code and message, and the exception's own
        // message is taken from errorMessage.
        server.enqueue(json(404, "{\"errorMessage\":\"Unknown task\",\"errorCode\":\"TASK_NOT_FOUND\"}"));
        RequestException notFound = assertThrows(RequestException.class, () -> api.fetchIdMap("task-1", spec()));
        assertEquals(404, notFound.getRequestError().getStatusCode());
        assertEquals("TASK_NOT_FOUND", notFound.getRequestError().getErrorCode());
        assertEquals("Unknown task", notFound.getMessage());

        // A 401 body that is not JSON is expected to give the generic message "Request failed with
        // status 401".
        server.enqueue(new MockResponse().setResponseCode(401).setBody("denied"));
        RequestException denied = assertThrows(RequestException.class, () -> api.fetchIdMap("task-1", spec()));
        assertEquals("Request failed with status 401", denied.getRequestError().getErrorMessage());

        server.enqueue(json(200, "{\"taskId\":\"task-1\"}"));
        api.fetchIdMap("task-1", spec());
        // The server recorded three requests: the 404, the 401 and the 200. The first two carried
        // the same cached token. After the 401 the third carries a newly generated one, the latest
        // count.
        String first = server.takeRequest().getHeader("Authorization");
        assertEquals(first, server.takeRequest().getHeader("Authorization"));
        assertEquals("Bearer token-" + GENERATED.get(), server.takeRequest().getHeader("Authorization"));
        assertFalse(first.equals("Bearer token-" + GENERATED.get()));
    }

    @Test
    void processOdataPollsUntilTheTaskCompletes() throws Exception {
        // Four responses in order: the upload, a status of PROCESSING, a status of COMPLETED, and
        // then the ID map. processOdata must keep polling past PROCESSING and fetch the ID map
        // only after COMPLETED.
        server.enqueue(json(200, "{\"taskId\":\"task-1\"}"));
        server.enqueue(json(200, "{\"values\":[{\"taskId\":\"task-1\",\"status\":\"PROCESSING\"}]}"));
        server.enqueue(json(200, "{\"values\":[{\"taskId\":\"task-1\",\"status\":\"COMPLETED\"}]}"));
        server.enqueue(json(200, "{\"taskId\":\"task-1\",\"hostKeyMappings\":[{\"key\":\"h1\",\"objectId\":5}]}"));

        ApiIdMapResponse idMap = OdataProcessorApiSupplier.get().processOdata(7L, odataFile, spec());
        assertEquals("h1", idMap.getHostKeyMappings().get(0).key);
        assertEquals(5L, idMap.getHostKeyMappings().get(0).objectId);
        // Skips the upload request, checks the first status poll, skips the second poll, and
        // checks that the final request is the ID-map fetch.
        server.takeRequest();
        assertEquals("/rest/foundation-ingest/v2/odata/status?taskId=task-1", server.takeRequest().getPath());
        server.takeRequest();
        assertEquals("/rest/foundation-ingest/v2/odata/idmap?taskId=task-1", server.takeRequest().getPath());
    }

    @Test
    void processOdataReportsFailedAndEndlessTasks() {
        server.enqueue(json(200, "{\"taskId\":\"task-1\"}"));
        // A status of ERROR ends processing at once with ODATA_TASK_ERROR_CODE. The message joins
        // the task ID and the status message: "Failed to process odata task task-1: bad file".
        server.enqueue(json(200, "{\"values\":[{\"taskId\":\"task-1\",\"status\":\"ERROR\",\"message\":\"bad file\"}]}"));
        RequestException failed = assertThrows(RequestException.class,
            () -> OdataProcessorApiSupplier.get().processOdata(7L, odataFile, spec()));
        assertEquals(OdataProcessorDefault.ODATA_TASK_ERROR_CODE, failed.getErrorCode());
        assertEquals("Failed to process odata task task-1: bad file", failed.getMessage());

        // From here on, the dispatcher answers every status poll with PROCESSING, so a 100 ms
        // timeout is the only way out. processOdata then throws with STATUS_TIMEOUT_ERROR_CODE.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().contains("/upload") ? json(200, "{\"taskId\":\"task-2\"}")
                    : json(200, "{\"values\":[{\"taskId\":\"task-2\",\"status\":\"PROCESSING\"}]}");
            }
        });
        OdataProcessorDefault.get().setOdataProcessingTimeoutMs(100);
        RequestException timedOut = assertThrows(RequestException.class,
            () -> OdataProcessorApiSupplier.get().processOdata(7L, odataFile, spec()));
        assertEquals(OdataProcessorDefault.STATUS_TIMEOUT_ERROR_CODE, timedOut.getErrorCode());
    }
}
