/*
 * A checked exception that wraps an underlying cause, with or without a message of its own.
 */
package com.quavitor.player.network;

public class ContentProviderCacheException extends Exception {

    public ContentProviderCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public ContentProviderCacheException(Throwable cause) {
        super(cause);
    }
}
