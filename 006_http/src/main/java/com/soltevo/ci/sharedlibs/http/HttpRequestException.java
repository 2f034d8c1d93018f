package com.soltevo.ci.sharedlibs.http;

/**
 * Unchecked form of {@link RequestException}, for callers that cannot declare the checked one.
 */
public class HttpRequestException extends RuntimeException {

    private final String errorCode;
    private final RequestError requestError;

    HttpRequestException(final String message, final Throwable cause, final String errorCode,
            final RequestError requestError) {
        super(message, cause);
        this.errorCode = errorCode;
        this.requestError = requestError;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public RequestError getRequestError() {
        return requestError;
    }
}
