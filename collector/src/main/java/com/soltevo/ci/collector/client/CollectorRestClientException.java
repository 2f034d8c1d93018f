package com.soltevo.ci.collector.client;

import java.net.HttpURLConnection;

/**
 * The Base checked exception for CollectorRestClient
 */
public class CollectorRestClientException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Set to 500 when the exception is built from a message alone. Otherwise it holds the caller's
     * HTTP status.
     */
    private final int statusCode;

    /**
     * The default status code will be http 500: Internal Server Error
     *
     * @param message - a message describing the exception
     */
    public CollectorRestClientException(String message) {
        this(HttpURLConnection.HTTP_INTERNAL_ERROR, message);
    }

    /**
     * The default status code will be http 500: Internal Server Error
     *
     * @param message - a message describing the exception
     * @param cause   - An underlying exception message
     */
    public CollectorRestClientException(String message, Throwable cause) {
        this(HttpURLConnection.HTTP_INTERNAL_ERROR, message, cause);
    }

    /**
     * Http Status code (non 2xx) and no message
     */
    public CollectorRestClientException(int httpStatusCode) {
        // The message is the empty string, not null.
        this(httpStatusCode, "");
    }

    /**
     * Http Status code (non 2xx) with a message
     */
    public CollectorRestClientException(int httpStatusCode, String message) {
        super(message);
        this.statusCode = httpStatusCode;
    }
    /**
     * Http Status code (non 2xx) with a message and cause
     */
    public CollectorRestClientException(int httpStatusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = httpStatusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
