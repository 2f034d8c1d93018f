/*
 * Immutable value holding a service's HTTP status code, error message and error code. It can be
 * created only through its Builder, because the constructor is private.
 */
package com.soltevo.ci.sharedlibs.http;

/**
 * The error a service answered with: HTTP status, message and the service's error code.
 */
public class RequestError {

    private final int statusCode;
    private final String errorMessage;
    private final String errorCode;

    private RequestError(final int statusCode, final String errorMessage, final String errorCode) {
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Fields left unset keep their Java defaults, so a built error reads a status of 0 and null
     * message and code.
     */
    public static class Builder {

        private int statusCode;
        private String errorMessage;
        private String errorCode;

        public Builder statusCode(final int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder errorMessage(final String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder errorCode(final String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        /**
         * Each call to build creates a new, independent RequestError, so one builder can produce
         * several errors.
         */
        public RequestError build() {
            return new RequestError(statusCode, errorMessage, errorCode);
        }
    }
}
