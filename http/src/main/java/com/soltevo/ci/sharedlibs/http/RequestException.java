package com.soltevo.ci.sharedlibs.http;

/**
 * Checked failure of a request to a service. It carries the service's {@link RequestError} when
 * one came back, and an error code of its own otherwise.
 */
public class RequestException extends Exception {

    private final String errorCode;
    private final RequestError requestError;

    private RequestException(final String message, final Throwable cause, final String errorCode,
            final RequestError requestError) {
        super(message, cause);
        this.errorCode = errorCode;
        this.requestError = requestError;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public RequestError getRequestError() {
        return requestError;
    }

    /**
     * @return the unchecked form, with the same message, cause and error
     */
    public HttpRequestException toHttpRequestException() {
        return new HttpRequestException(getMessage(), getCause(), requestError);
    }

    public static class Builder {

        private String message;
        private Throwable cause;
        private String errorCode;
        private RequestError requestError;

        public Builder message(final String message) {
            this.message = message;
            return this;
        }

        public Builder cause(final Throwable cause) {
            this.cause = cause;
            return this;
        }

        public Builder errorCode(final String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder requestError(final RequestError requestError) {
            this.requestError = requestError;
            return this;
        }

        /**
         * Without a message of its own, the exception takes the request error's message.
         */
        public RequestException build() {
            final String text = message == null && requestError != null ? requestError.getErrorMessage() : message;
            return new RequestException(text, cause, errorCode, requestError);
        }
    }
}
