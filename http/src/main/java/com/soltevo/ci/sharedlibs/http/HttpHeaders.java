package com.soltevo.ci.sharedlibs.http;

import com.google.common.base.Preconditions;

import java.net.http.HttpRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * HTTP headers related utils.
 */
public class HttpHeaders {

    /** The {@code Authorization} header name. */
    public static final String AUTHORIZATION = "Authorization";

    /** The {@code Content-Type} header name. */
    public static final String CONTENT_TYPE = "Content-Type";

    public static final String JSON_MEDIA_TYPE = "application/json; charset=UTF-8";
    /** The {@code Content-Type: application/json; charset=UTF-8} header name+value. */
    public static final String JSON_CONTENT_TYPE = "Content-Type: application/json; charset=UTF-8";

    public static final String BINARY_MEDIA_TYPE = "application/octet-stream";
    /** The {@code Content-Type: application/octet-stream} header name+value. */
    public static final String BINARY_CONTENT_TYPE = "Content-Type: application/octet-stream";

    public static final String BEARER_TOKEN_TYPE = "Bearer";

    private HttpHeaders(){}

    /**
     * Add the bearer prefix, i.e., {@link #BEARER_TOKEN_TYPE}, and space to given {@code token}.
     * @param token The token to adjust, must not be null or empty.
     * @return the bearer token, never null or empty
     */
    public static String withBearerPrefix(final String token) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(token), "Empty token");
        return BEARER_TOKEN_TYPE + ' ' + token;
    }

    /**
     * Creates the {@code Content-Type: mediaType} header name+value needed in the HTTP request message.
     * Note the caller must provide a valid media type.
     * @param mediaType the mediaType to extend, must not be null or empty
     * @return {@code Content-Type: mediaType}, never null or empty.
     */
    public static String withContentTypePrefix(final String mediaType) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(mediaType), "Empty media type");
        return CONTENT_TYPE + ": " + mediaType;
    }

    /**
     * Adds the JWT as Authorization header to the given {@code requestBuilder}.
     * @param requestBuilder The request builder to extend, must not be null.
     * @param jwt The JSON Web Token (JWT) to authorize the request, must not be null or empty.
     */
    public static void addAuthorizationHeader(final HttpRequest.Builder requestBuilder, final String jwt) {
        final String authorizationHeader = HttpHeaders.withBearerPrefix(jwt);
        requestBuilder.header(HttpHeaders.AUTHORIZATION, authorizationHeader);
    }

}
