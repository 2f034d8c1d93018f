package com.soltevo.ci.sharedlibs.http;

/**
 * Unchecked form of {@link RequestException}, for callers that cannot declare the checked one.
 */
public class HttpRequestException extends RuntimeException {

    private final RequestError requestError;

    HttpRequestException(final String message, final Throwable cause, final RequestError requestError) {
        super(message, cause);
        this.requestError = requestError;
    }

    public RequestError getRequestError() {
        return requestError;
    }
}
