/*
 * Lets an exception supply a string resource id for its user-facing message.
 */
package com.quavitor.player.utils;

public interface LocalizedMessageException {
    int getExceptionMessageResID();
}
