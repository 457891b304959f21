/*
 * An IOException subtype carrying a message, so IOException handlers also catch it.
 */
package com.quavitor.player.network;

import java.io.IOException;

public class LoginException extends IOException {

    public LoginException(String message) {
        super(message);
    }
}
