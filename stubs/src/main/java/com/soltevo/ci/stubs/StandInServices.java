/*
 * Stand-in for the three services the clients call, on one local port, with state in memory:
 * - the collector (a server that commands other machines, not rebuilt): serves the data sources and
 *   data source types of a JSON file and takes DNS resolve requests;
 * - the DNS service: resolves host names for real with InetAddress and keeps jobs and configurations;
 * - the ingest service (not rebuilt): checks an odata upload's size and murmur3-128 checksum and
 *   reports its task COMPLETED or ERROR; the ID mappings the real service computes are not made.
 *
 * Usage: StandInServices <port> <collector-data.json>
 */
package com.soltevo.ci.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableSet;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class StandInServices {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String COLLECTOR = "/rest/v1/collector";
    private static final String DNS = "/rest/v1/dns";
    private static final String ODATA = "/rest/foundation-ingest/v2/odata";
    private static final Set<String> RESOLVE_DNS_REQUEST_FIELDS = Set.of("tenantId", "originatorId", "auUuid",
            "domainNames", "hostNames", "useCache", "invalidateCache", "purgeInvalidCache", "ttl", "jobId");

    private final JsonNode dataSources;
    private final JsonNode dataSourceTypes;
    private final Map<String, JsonNode> resolvedJobs = new ConcurrentHashMap<>();
    private final Map<String, JsonNode> dnsConfigurations = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> odataTasks = new ConcurrentHashMap<>();

    StandInServices(JsonNode collectorData) {
        this.dataSources = collectorData.path("dataSources");
        this.dataSourceTypes = collectorData.path("dataSourceTypes");
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("Usage: StandInServices <port> <collector-data.json>");
            System.exit(2);
        }
        StandInServices services = new StandInServices(MAPPER.readTree(new File(args[1])));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(args[0])), 0);
        server.createContext("/", services::handle);
        server.start();
        System.out.println("Stand-in services listening on http://localhost:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                send(exchange, 401, error("Missing bearer token", "UNAUTHORIZED"));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            if (path.startsWith(COLLECTOR + "/")) {
                reply = collector(method, path.substring(COLLECTOR.length()).split("/"), query, body);
            } else if (path.startsWith(DNS + "/")) {
                reply = dns(method, path.substring(DNS.length()).split("/"), query, body);
            } else if (path.startsWith(ODATA + "/")) {
                reply = ingest(method, path.substring(ODATA.length()), query, body);
            } else {
                reply = null;
            }
            if (reply == null) {
                reply = new Reply(404, error("No such resource: " + method + " " + path, "NOT_FOUND"));
            }
            send(exchange, reply.status, reply.body);
        } catch (RuntimeException e) {
            send(exchange, 500, error(e.toString(), "INTERNAL_ERROR"));
        }
    }

    // ------------------------------------------------------------------ collector

    private Reply collector(String method, String[] parts, Map<String, List<String>> query, byte[] body)
            throws IOException {
        if (method.equals("POST") && parts.length == 5 && parts[1].equals("auevent") && parts[2].equals("dns")) {
            JsonNode request = readJson(body);
            if (request == null || !request.isObject()
                    || !RESOLVE_DNS_REQUEST_FIELDS.containsAll(ImmutableSet.copyOf(request.fieldNames()))) {
                return new Reply(400, error("Body is not a ResolveDnsRequest", "BAD_REQUEST"));
            }
            return new Reply(202, null);
        }
        if (!method.equals("GET")) {
            return null;
        }
        if (parts[1].equals("datasources")) {
            if (parts.length == 2) {
                return new Reply(200, dataSources);
            }
            if (parts.length == 3) {
                return one(dataSources, "id", parts[2]);
            }
            if (parts.length == 4 && (parts[2].equals("acquisitionUnit") || parts[2].equals("au"))) {
                return new Reply(200, matching(dataSources, "auId", List.of(parts[3])));
            }
        } else if (parts[1].equals("datasource_types") && parts.length == 2) {
            List<String> ids = query.get("ids");
            return new Reply(200, ids == null ? dataSourceTypes
                    : matching(dataSourceTypes, "id", List.of(String.join(",", ids).split(","))));
        } else if (parts[1].equals("datasourceTypes")) {
            if (parts.length == 2) {
                return new Reply(200, dataSourceTypes);
            }
            if (parts.length == 3) {
                return one(dataSourceTypes, "id", parts[2]);
            }
        }
        return null;
    }

    private static ArrayNode matching(JsonNode items, String field, List<String> values) {
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode item : items) {
            if (values.contains(item.path(field).asText())) {
                result.add(item);
            }
        }
        return result;
    }

    private static Reply one(JsonNode items, String field, String value) {
        ArrayNode found = matching(items, field, List.of(value));
        return found.isEmpty() ? null : new Reply(200, found.get(0));
    }

    // ------------------------------------------------------------------ DNS

    private Reply dns(String method, String[] parts, Map<String, List<String>> query, byte[] body)
            throws IOException {
        if (method.equals("POST") && parts.length == 2 && parts[1].equals("resolve")) {
            JsonNode request = MAPPER.readTree(body);
            String tenantId = request.path("tenantId").asText(null);
            ObjectNode entryMap = MAPPER.createObjectNode();
            for (JsonNode hostName : request.path("hostNames")) {
                entryMap.set(hostName.asText(), resolve(hostName.asText()));
            }
            ObjectNode response = MAPPER.createObjectNode();
            response.putObject("resolveDnsJob")
                    .put("jobId", UUID.randomUUID().toString())
                    .put("tenantId", tenantId)
                    .put("status", "COMPLETE");
            ObjectNode dnsEntry = response.putObject("dnsEntry");
            dnsEntry.set("auUuid", request.get("auUuid"));
            dnsEntry.set("ttl", request.get("ttl"));
            dnsEntry.set("dnsEntryMap", entryMap);
            storeResolved(response);
            return new Reply(200, response);
        }
        if (method.equals("POST") && parts.length == 2 && parts[1].equals("resolved")) {
            storeResolved(MAPPER.readTree(body));
            return new Reply(204, null);
        }
        if (method.equals("GET") && parts.length == 4 && parts[1].equals("resolved")) {
            JsonNode response = resolvedJobs.get(parts[2] + "/" + parts[3]);
            return response == null ? null : new Reply(200, response);
        }
        if (method.equals("POST") && parts.length == 2 && parts[1].equals("config")) {
            JsonNode configuration = MAPPER.readTree(body);
            dnsConfigurations.put(configuration.path("tenantId").asText() + "/"
                    + configuration.path("auUuid").asText(""), configuration);
            return new Reply(200, configuration);
        }
        if (method.equals("GET") && parts.length == 3 && parts[1].equals("config")) {
            String auUuid = query.getOrDefault("auUuid", List.of("")).get(0);
            JsonNode configuration = dnsConfigurations.get(parts[2] + "/" + auUuid);
            return configuration == null ? null : new Reply(200, configuration);
        }
        return null;
    }

    private void storeResolved(JsonNode response) {
        JsonNode job = response.path("resolveDnsJob");
        resolvedJobs.put(job.path("tenantId").asText() + "/" + job.path("jobId").asText(), response);
    }

    /**
     * The host's addresses, or the one all-empty entry the client reads as an invalid address.
     */
    private static ArrayNode resolve(String hostName) {
        ArrayNode entries = MAPPER.createArrayNode();
        try {
            for (InetAddress address : InetAddress.getAllByName(hostName)) {
                entries.addObject()
                        .put("hostAddress", address.getHostAddress())
                        .put("hostName", address.getHostName())
                        .put("canonicalHostName", address.getCanonicalHostName());
            }
        } catch (UnknownHostException e) {
            entries.addObject().put("hostAddress", "").put("hostName", "").put("canonicalHostName", "");
        }
        return entries;
    }

    // ------------------------------------------------------------------ ingest

    private Reply ingest(String method, String path, Map<String, List<String>> query, byte[] body) {
        if (method.equals("POST") && path.equals("/upload")) {
            String taskId = UUID.randomUUID().toString();
            String problem = checkUpload(query, body);
            ObjectNode task = MAPPER.createObjectNode().put("taskId", taskId)
                    .put("status", problem == null ? "COMPLETED" : "ERROR")
                    .put("message", problem);
            odataTasks.put(taskId, task);
            return new Reply(200, MAPPER.createObjectNode().put("taskId", taskId));
        }
        if (!method.equals("GET")) {
            return null;
        }
        List<String> taskIds = query.getOrDefault("taskId", List.of());
        if (path.equals("/status")) {
            ObjectNode response = MAPPER.createObjectNode();
            ArrayNode values = response.putArray("values");
            taskIds.stream().map(odataTasks::get).filter(t -> t != null).forEach(values::add);
            return new Reply(200, response);
        }
        if (path.equals("/idmap")) {
            ObjectNode task = taskIds.isEmpty() ? null : odataTasks.get(taskIds.get(0));
            return task == null ? new Reply(404, error("Unknown task " + taskIds, "TASK_NOT_FOUND"))
                    : new Reply(200, MAPPER.createObjectNode().put("taskId", task.get("taskId").asText()));
        }
        return null;
    }

    /**
     * @return what is wrong with the upload, or null when its size and checksum match
     */
    private static String checkUpload(Map<String, List<String>> query, byte[] body) {
        String size = query.getOrDefault("compressedSizeBytes", List.of("")).get(0);
        if (!size.equals(String.valueOf(body.length))) {
            return "compressedSizeBytes " + size + " does not match the " + body.length + " bytes received";
        }
        byte[] odata;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            odata = in.readAllBytes();
        } catch (IOException e) {
            return "Body is not gzip data: " + e.getMessage();
        }
        String checksum = BaseEncoding.base16().encode(Hashing.murmur3_128().hashBytes(odata).asBytes());
        String expected = query.getOrDefault("checksumBase16", List.of("")).get(0);
        return checksum.equalsIgnoreCase(expected) ? null
                : "checksumBase16 " + expected + " does not match " + checksum;
    }

    // ------------------------------------------------------------------ plumbing

    private record Reply(int status, JsonNode body) {
    }

    private static ObjectNode error(String message, String code) {
        return MAPPER.createObjectNode().put("errorMessage", message).put("errorCode", code);
    }

    private static JsonNode readJson(byte[] body) {
        try {
            return MAPPER.readTree(body);
        } catch (IOException e) {
            return null;
        }
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
