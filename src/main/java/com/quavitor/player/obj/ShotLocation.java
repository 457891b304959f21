package com.quavitor.player.obj;

import androidx.annotation.IntRange;

/**
 * Allows to pass shot location without exposing specific stuff
 */
public interface ShotLocation {
    /**
     * Lets shot definitions and shot results be handled alike by court location.
     */
    int getLocation();

    /** A court location id, 1 to 119 (see QuaviTorConstants), or -1 for none. */
    @IntRange(from = -1, to = 119)
    @interface Location {}
}
