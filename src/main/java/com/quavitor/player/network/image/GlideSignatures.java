package com.quavitor.player.network.image;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Last load time in milliseconds per url hash. STImageDownloader serializes it between runs.
 */
class GlideSignatures implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<Integer, Long> timestamps = new HashMap<>();

    /**
     * 0 for a hash with no stored time.
     */
    Long get(int urlHash) {
        Long timestamp = timestamps.get(urlHash);
        return timestamp != null ? timestamp : 0L;
    }

    void put(int urlHash, Long timestamp) {
        timestamps.put(urlHash, timestamp);
    }
}
