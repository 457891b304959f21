/*
 * Holds one practice's identifier along with its per-practice stats and totals, read from the JSON
 * keys stats and totalStats.
 */
package com.quavitor.player.obj;

import com.google.gson.annotations.SerializedName;

/**
 * Practice stats model.
 */

public class PracticesStat extends GamesPracticesBaseStat {
    public String prid;
    @SerializedName("stats")
    public PracticesStatsData statsData;
    @SerializedName("totalStats")
    public PracticesStatsData totalStatsData;

}
