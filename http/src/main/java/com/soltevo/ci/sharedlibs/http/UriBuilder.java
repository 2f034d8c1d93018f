/*
 * Assembles a java.net.URI from parts given through chained setters; query parameters are encoded
 * and joined as they are added. Setters only store values. build requires a scheme and a host,
 * lets the multi-argument URI constructor quote the remaining parts, then splices the
 * already-encoded query in before any fragment. The query stays out of that constructor because it
 * always quotes '%', which would double-encode the escapes. Instances are mutable and
 * unsynchronized.
 */
package com.soltevo.ci.sharedlibs.http;

import com.google.common.base.Preconditions;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple Fluent URI Builder.
 */
public class UriBuilder {

    private String scheme = null;
    private String userInfo = null;
    private String host = null;
    /**
     * -1 means no port, matching what URI.getPort returns when the port is absent.
     */
    private int port = -1;
    private String path = null;
    /**
     * Created on first use; holds already-encoded name=value pairs joined by '&'.
     */
    private StringBuilder query = null;
    private String fragment = null;

    private UriBuilder() {
    }

    public static UriBuilder newBuilder() {
        return new UriBuilder();
    }

    /**
     * Copies only scheme, user info, host and port, overwriting earlier values; the path, query
     * and fragment of baseUri are ignored.
     */
    public UriBuilder baseUri(final URI baseUri) {
        this.scheme = baseUri.getScheme();
        this.userInfo = baseUri.getUserInfo();
        this.host = baseUri.getHost();
        this.port = baseUri.getPort();
        return this;
    }

    public UriBuilder scheme(final String scheme) {
        this.scheme = scheme;
        return this;
    }

    public UriBuilder userInfo(final String userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public UriBuilder host(final String host) {
        this.host = host;
        return this;
    }

    public UriBuilder port(final int port) {
        this.port = port;
        return this;
    }

    public UriBuilder path(final String path) {
        this.path = path;
        return this;
    }

    public UriBuilder queryParam(final String name, final String value) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(name), "Empty parameter name");
        // An empty value is allowed and yields "name=".
        Preconditions.checkArgument(value != null, "Null parameter vale");
        if(this.query == null) {
            this.query = new StringBuilder(256);
        }
        // For example, ("a","1") then ("b c","x&y") gives "a=1&b%20c=x%26y".
        if (this.query.length() > 0) {
            this.query.append('&');
        }
        this.query.append(encode(name)).append('=').append(encode(value));
        return this;
    }

    /**
     * The name repeats once per value, so ids [1,2] gives "ids=1&ids=2"; an empty collection adds
     * nothing.
     */
    public UriBuilder queryParams(final String name, final Collection<String> values) {
        for (final String value : values) {
            this.queryParam(name, value);
        }
        return this;
    }

    /**
     * Pairs follow the map's iteration order; a null key or value fails the checks in queryParam.
     */
    public UriBuilder queryParams(final Map<String, String> params) {
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            this.queryParam(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public UriBuilder fragment(final String fragment) {
        this.fragment = fragment;
        return this;
    }

    public URI build() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(this.scheme), "Missing scheme");
        Preconditions.checkArgument(StringUtils.isNotEmpty(this.host), "Missing host");
        try {
            // Any negative port, not only -1, reaches the constructor as -1, which leaves the port
            // out of the authority.
            if (this.port >= 0) {
                return withQuery(new URI(scheme, userInfo, host, port, path, null, fragment));
            } else {
                // no port: -1 leaves it out of the authority
                return withQuery(new URI(scheme, userInfo, host, -1, path, null, fragment));
            }
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid URI arguments", e);
        }
    }

    /**
     * Encodes a query parameter name or value, so that '&amp;', '=' and '+' in it stay data.
     */
    private static String encode(final String text) {
        // Form encoding turns a space into '+' and a literal plus into "%2B", so replacing '+'
        // touches only spaces: "a b+c" becomes "a+b%2Bc", then "a%20b%2Bc".
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * Puts the query, whose names and values are encoded already, in front of the fragment.
     */
    private URI withQuery(final URI uri) throws URISyntaxException {
        if (query == null || query.length() <= 0) {
            return uri;
        }
        final String text = uri.toString();
        final int end = uri.getRawFragment() == null ? text.length() : text.indexOf('#');
        // The single-argument constructor parses without quoting, so the query's percent escapes
        // survive unchanged.
        return new URI(text.substring(0, end) + '?' + query + text.substring(end));
    }

}
