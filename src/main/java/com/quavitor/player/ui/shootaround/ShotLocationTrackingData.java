/*
 * Mutable holder for one shot's x/y point, make flag and location value.
 */
package com.quavitor.player.ui.shootaround;

public class ShotLocationTrackingData {
    public int x, y;
    public boolean isMake;
    public int shotLocation;
}
