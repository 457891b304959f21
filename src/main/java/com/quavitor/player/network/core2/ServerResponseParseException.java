/*
 * Checked exception for response parsing failures; its constructors accept a message, a cause, or
 * both.
 */
package com.quavitor.player.network.core2;

public class ServerResponseParseException extends Exception {
    public ServerResponseParseException(String s, Throwable e) {
        super(s, e);
    }

    public ServerResponseParseException(Throwable e) {
        super(e);
    }

    public ServerResponseParseException(String s) {
        super(s);
    }
}
