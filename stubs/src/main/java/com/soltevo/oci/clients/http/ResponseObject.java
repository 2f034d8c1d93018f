/*
 * Stand-in for the platform's ResponseObject: the status and body text of an HTTP response.
 */
package com.soltevo.oci.clients.http;

public class ResponseObject {

    private final int status;
    private final String text;

    public ResponseObject(int status, String text) {
        this.status = status;
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
