/*
 * A LoginException subtype that carries only a message.
 */
package com.quavitor.player.network;

public class BadCredentialsException extends LoginException {

    public BadCredentialsException(String message) {
        super(message);
    }
}
