/*
 * Always throws an IllegalStateException that wraps the given exception as its cause.
 */
package com.quavitor.player.network.core2;

public class UnexpectedStateHandler {
    public static void onUnExpectedState(Exception e) {
        throw new IllegalStateException("Unexpected state", e);
    }

}
