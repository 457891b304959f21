/*
 * Plain holder of a completed game's id with its start and end timestamps.
 */
package com.quavitor.player.obj;

public class GameCompletedItem {
    public String id;
    public long startTimestamp;
    public long endTimestamp;
}
