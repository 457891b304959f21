/*
 * A Backend.AuthError subtype, constructible only inside this package, that passes its error and
 * message straight up.
 */
package com.quavitor.player.network;

public class ExpiredAccessTokenException extends Backend.AuthError {

    ExpiredAccessTokenException(String error, String message) {
        super(error, message);
    }
}
