/*
 * Checked exception that carries only a message, with no cause.
 */
package com.quavitor.player.network.core2;

public class UserNotAuthorizedException extends Exception {

    public UserNotAuthorizedException(String msg) {
        super(msg);
    }
}
