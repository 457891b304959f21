package com.quavitor.player.obj;

/**
 * Allows to pass shot location without exposing specific stuff
 */
public interface ShotLocation {
    /**
     * Lets shot definitions and shot results be handled alike by court location.
     */
    int getLocation();
}
