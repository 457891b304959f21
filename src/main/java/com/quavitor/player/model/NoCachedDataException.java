/*
 * Signals that the local cache holds no data; refreshCache catches it and fetches a fresh page.
 */
package com.quavitor.player.model;

public class NoCachedDataException extends STModelException {
    NoCachedDataException(String detailMessage) {
        super(detailMessage);
    }
}
