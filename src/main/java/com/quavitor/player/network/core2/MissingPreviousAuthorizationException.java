/*
 * Checked exception that carries only a message; there is no constructor that takes a cause.
 */
package com.quavitor.player.network.core2;

public class MissingPreviousAuthorizationException extends Exception {

    public MissingPreviousAuthorizationException(String msg) {
        super(msg);
    }
}
