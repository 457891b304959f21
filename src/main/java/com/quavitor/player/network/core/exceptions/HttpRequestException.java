/*
 * Checked exception for HTTP request failures, carrying an optional message and an optional
 * underlying cause.
 */
package com.quavitor.player.network.core.exceptions;

public class HttpRequestException extends Exception {
    public HttpRequestException(String message, Throwable err) {
        super(message, err);
    }

    public HttpRequestException() {
        super();
    }

    public HttpRequestException(String message) {
        super(message);
    }
}
