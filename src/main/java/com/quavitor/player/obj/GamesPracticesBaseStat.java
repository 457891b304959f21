/*
 * Base record holding tid, pid and itemDate, extended by GamesStat.
 */
package com.quavitor.player.obj;

public class GamesPracticesBaseStat {
    public long tid;
    public long pid;
    public long itemDate;
}
