/*
 * Holds aggregate basketball stat totals that Gson maps from JSON. It exposes them through the
 * inner CommonStats view as rounded percentages, rounded counts and display strings. CommonStats
 * reads the outer object's fields directly, so it reflects any later change to them. Some string
 * getters divide by totalCount to give per-count averages, while shot totals and defensive
 * rebounds are shown undivided.
 */
package com.quavitor.player.obj;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class StatsData {

    /**
     * Formats to one decimal with a dot separator, then drops a ".0". For example, 12.0 gives
     * "12", while 12.5 stays "12.5".
     */
    static String formatStatsFloatValue(float v) {
        return String.format(Locale.US, "%.1f", v).replaceAll("(\\.|,)0", "");
    }

    /**
     * Uses a totalCount of 1, so the averaged getters return the raw totals.
     */
    public CommonStats getStats() {
        return new CommonStats();
    }

    public class CommonStats {

        private final int totalCount;

        /**
         * Package-private. With a count of 4, for example, pts of 80 makes getPts return "20".
         */
        CommonStats(final int totalCount) {
            this.totalCount = totalCount;
        }

        CommonStats() {
            this(1);
        }

        /**
         * Uses float division, then scales by 100. For example, fg 7 of fga 10 gives 0.7 * 100 =
         * 70.
         */
        public int getFgPercent() {
            return Math.round((fg / fga) * 100);
        }

        public int getFg3Percent() {
            return Math.round((fg3 / fga3) * 100);
        }

        public int getFtPercent() {
            return Math.round((ft / fta) * 100);
        }

        public int get3ptPercent() {
            return Math.round(fg3 / fga3 * 100);
        }

        public int get2ptPercent() {
            // Two-point figures are the totals minus the threes. For example, fg 10, fg3 4, fga 20
            // and fga3 8 give 6 / 12, which is 50. When there are no two-point attempts, the
            // result is 0.
            return ((fga - fga3) > 0) ? Math.round((fg - fg3) / (fga - fga3) * 100) : 0;
        }

        public String getFga() {
            return formatStatsFloatValue(fga);
        }

        public String getFta() {
            return formatStatsFloatValue(fta);
        }

        public String getDefensiveReb() {
            return formatStatsFloatValue(defensiveReb);
        }

        public String getAst() {
            return formatStatsFloatValue(ast / totalCount);
        }

        public String getReb() {
            return formatStatsFloatValue(reb / totalCount);
        }

        public String getPts() {
            return formatStatsFloatValue(pts / totalCount);
        }

        public float getPtsValue() {
            return pts;
        }

        public float getRebValue() {
            return reb;
        }

        public float getAstValue() {
            return ast;
        }

        public float getStlValue() {
            return stl;
        }

        public float getToValue() {
            return to;
        }

        public float getDistValue() {
            return dist;
        }

        public int getFgValue() {
            return Math.round(fg);
        }

        public int getFgaValue() {
            return Math.round(fga);
        }

        public int getFg3Value() {
            return Math.round(fg3);
        }

        public int getFga3Value() {
            return Math.round(fga3);
        }

        public int getFtValue() {
            return Math.round(ft);
        }

        public int getFtaValue() {
            return Math.round(fta);
        }

        public int getFg2Value() {
            return Math.round((fg - fg3));
        }

        public int getFga2Value() {
            return Math.round((fga - fga3));
        }

        public int getTotalMakesValue() {
            // Counts field goals plus free throws. get2ptPercent treats fg as including threes, so
            // fg3 is not added again here.
            return Math.round((fg + ft));
        }

        public int getTotalAttemptsValue() {
            return Math.round(fga + fta);
        }

        public String getFga3() {
            return formatStatsFloatValue(fga3);
        }

        public String getDist() {
            // Divides the stored distance by 160934.4 and then averages by totalCount. For
            // example, 321868.8 with a count of 1 gives "2".
            return formatStatsFloatValue(dist / 160934.4f / totalCount);
        }

        public String getFg3() {
            return formatStatsFloatValue(fg3);
        }

        public String getTo() {
            return formatStatsFloatValue(to / totalCount);
        }

        public String getFg() {
            return formatStatsFloatValue(fg);
        }

        public String getFt() {
            return formatStatsFloatValue(ft);
        }

        public String getStl() {
            return formatStatsFloatValue(stl / totalCount);
        }

        public String getPer() {
            return formatStatsFloatValue(per / totalCount);
        }
    }



    /**
     * Each SerializedName gives the JSON key that Gson reads into the field below it. All values
     * are floats, so the integer getters round them; for example, 6.6 becomes 7.
     */
    @SerializedName("FG")
    float fg;

    @SerializedName("FGA")
    float fga;

    @SerializedName("FG3")
    float fg3;

    @SerializedName("FGA3")
    float fga3;

    @SerializedName("FT")
    float ft;

    @SerializedName("FTA")
    float fta;

    @SerializedName("OFFENSIVE_REB")
    float offensiveReb;

    @SerializedName("DEFENSIVE_REB")
    float defensiveReb;

    @SerializedName("REB")
    float reb;

    @SerializedName("TO")
    float to;

    @SerializedName("STL")
    float stl;

    @SerializedName("AST")
    float ast;

    @SerializedName("PTS")
    public float pts;

    @SerializedName("DIST")
    public float dist;

    @SerializedName("PER")
    float per;

}
