/*
 * Stand-in for the platform's HttpRequestClient: real HTTP through the JDK's HttpClient, with only
 * the calls the project's clients make.
 */
package com.soltevo.oci.clients.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

public class HttpRequestClient {

    private final String baseUrl;
    private final Duration timeout;
    private final HttpClient httpClient;
    private String endpointProperty;
    private boolean errorTraceInResponse;

    public HttpRequestClient(URL baseUrl, int timeoutMs) {
        String url = baseUrl.toString();
        this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.timeout = Duration.ofMillis(timeoutMs);
        this.httpClient = HttpClient.newBuilder().connectTimeout(timeout).build();
    }

    /**
     * Names the property the base URL came from, for error messages.
     */
    public HttpRequestClient withEndpointProperty(String endpointProperty) {
        this.endpointProperty = endpointProperty;
        return this;
    }

    /**
     * Makes the errors of the String forms carry the response body.
     */
    public void enableErrorTraceInResponse() {
        this.errorTraceInResponse = true;
    }

    public String doGet(String path, Map<String, String> params, Map<String, String> headers) throws IOException {
        return checked("GET", path, doGetRawResponse(path, params, headers));
    }

    public String doPost(String path, String body, Charset charset, Map<String, String> params,
            Map<String, String> headers) throws IOException {
        return checked("POST", path, doPostRawResponse(path, body, charset, params, headers));
    }

    public String doPut(String path, String body, Charset charset, Map<String, String> params,
            Map<String, String> headers) throws IOException {
        return checked("PUT", path, send("PUT", path, HttpRequest.BodyPublishers.ofString(body, charset), params, headers));
    }

    public String doDelete(String path, Map<String, String> params, Map<String, String> headers) throws IOException {
        return checked("DELETE", path, doDeleteRawResponse(path, params, headers));
    }

    public ResponseObject doGetRawResponse(String path, Map<String, String> params, Map<String, String> headers)
            throws IOException {
        return send("GET", path, HttpRequest.BodyPublishers.noBody(), params, headers);
    }

    public ResponseObject doPostRawResponse(String path, String body, Map<String, String> params,
            Map<String, String> headers) throws IOException {
        return doPostRawResponse(path, body, StandardCharsets.UTF_8, params, headers);
    }

    public ResponseObject doPostRawResponse(String path, String body, Charset charset, Map<String, String> params,
            Map<String, String> headers) throws IOException {
        return send("POST", path, HttpRequest.BodyPublishers.ofString(body, charset), params, headers);
    }

    public ResponseObject doDeleteRawResponse(String path, Map<String, String> params, Map<String, String> headers)
            throws IOException {
        return send("DELETE", path, HttpRequest.BodyPublishers.noBody(), params, headers);
    }

    private String checked(String method, String path, ResponseObject response) throws IOException {
        int status = response.getStatus();
        if (status < 200 || status >= 300) {
            throw new IOException(method + " " + baseUrl + path + " (" + endpointProperty + ") failed with status "
                    + status + (errorTraceInResponse ? ": " + response.getText() : ""));
        }
        return response.getText();
    }

    private ResponseObject send(String method, String path, HttpRequest.BodyPublisher body,
            Map<String, String> params, Map<String, String> headers) throws IOException {
        String url = baseUrl + path;
        if (params != null && !params.isEmpty()) {
            url += (path.contains("?") ? "&" : "?") + params.entrySet().stream()
                    .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                    .collect(Collectors.joining("&"));
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(timeout).method(method, body);
        if (headers != null) {
            headers.forEach(request::header);
        }
        try {
            HttpResponse<String> response = httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString());
            return new ResponseObject(response.statusCode(), response.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException(method + " " + url + " interrupted");
        }
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
