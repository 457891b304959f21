/*
 * Builds comparisons across players from a list of per-player game totals. postConstructor walks
 * every GamesStat once. It fills six sorted maps keyed by a shooting percentage or a raw value,
 * and it accumulates per-field maxima and averages. The rank getters count a player's place in
 * those maps, the gsd getters express one player's value as a percentage of the maximum, and the
 * no-argument getters report averaged values. Every getter depends on postConstructor having run
 * after stats was set.
 */
package com.quavitor.player.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class GamesOverall {
    public List<GamesStat> stats;
    /**
     * TreeMaps keep keys in ascending order, which the rank getters rely on; a later player with
     * the same key overwrites the earlier one, so tied players share one entry.
     */
    private Map<Integer, GamesStatsData> ranksFg = new TreeMap<>();
    private Map<Integer, GamesStatsData> ranksFt = new TreeMap<>();
    private Map<Integer, GamesStatsData> ranks3Pt = new TreeMap<>();
    private Map<Integer, GamesStatsData> ranks2Pt = new TreeMap<>();
    private Map<Float, GamesStatsData> ranksDist = new TreeMap<>();
    private Map<Float, GamesStatsData> ranksStl = new TreeMap<>();
    /**
     * Both start at zero, and avg holds running sums until postConstructor divides them.
     */
    private Stats max = new Stats();
    private Stats avg = new Stats();

    public GamesOverall() {
        ranksFg = new TreeMap<>();
        ranksFt = new TreeMap<>();
        ranks3Pt = new TreeMap<>();
        ranks2Pt = new TreeMap<>();
        ranksDist = new TreeMap<>();
        ranksStl = new TreeMap<>();
        max = new Stats();
        avg = new Stats();
    }

    public GamesOverall(GamesStat[] stats) {
        // Copies the array into an ArrayList and fills the maps and totals at once; a null array
        // throws NullPointerException from Arrays.asList.
        this.stats = new ArrayList<GamesStat>(Arrays.asList(stats));
        postConstructor();
    }

    public int getFgRank(StatsData.CommonStats stat) {
        // Counts down from the number of distinct keys, once for each smaller key passed, so the
        // highest percentage ranks 1. Example: keys 40, 55, 70 and a player at 55 start at 3, drop
        // to 2 after skipping 40, and stop at 55, returning 2. A value missing from the map
        // returns 0.
        int rank = ranksFg.size();
        for (Integer fgRank : ranksFg.keySet()) {
            if (fgRank == stat.getFgPercent()) {
                break;
            } else {
                rank--;
            }
        }
        return rank;
    }

    public int getFtRank(StatsData.CommonStats stat) {
        // Same countdown as getFgRank, over free-throw percentages.
        int rank = ranksFt.size();
        for (Integer ftRank : ranksFt.keySet()) {
            if (ftRank == stat.getFtPercent()) {
                break;
            } else {
                rank--;
            }
        }
        return rank;
    }

    public int get3ptRank(StatsData.CommonStats stat) {
        int rank = ranks3Pt.size();
        for (Integer ptRank : ranks3Pt.keySet()) {
            if (ptRank == stat.get3ptPercent()) {
                break;
            } else {
                rank--;
            }
        }
        return rank;
    }

    public int get2ptRank(StatsData.CommonStats stat) {
        int rank = ranks2Pt.size();
        for (Integer ptRank : ranks2Pt.keySet()) {
            if (ptRank == stat.get2ptPercent()) {
                break;
            } else {
                rank--;
            }
        }
        return rank;
    }

    public int getDistRank(StatsData.CommonStats stat) {
        // Keys here are Float values compared after unboxing, so only an exactly equal float
        // matches; the countdown is otherwise the same.
        int rank = ranksDist.size();
        for (Float distRank : ranksDist.keySet()) {
            if (distRank == stat.getDistValue()) {
                break;
            } else {
                rank--;
            }
        }
        return rank;
    }

    public int getStlRank(StatsData.CommonStats stat) {
        int rank = ranksStl.size();
        for (Float stlRank : ranksStl.keySet()) {
            if (stlRank == stat.getStlValue()) {
                break;
            } else {
                rank--;
            }
        }
        return rank;
    }

    public GamesOverall postConstructor() {
        // An empty or null list leaves every map empty and every max and avg field at zero.
        if (stats != null && stats.size() > 0) {
            for (GamesStat gamesStat : stats) {
                GamesStatsData gsd = gamesStat.totalStats;
                StatsData.CommonStats stat = gsd.getStats();
                ranksFg.put(stat.getFgPercent(), gsd);
                ranksFt.put(stat.getFtPercent(), gsd);
                ranks3Pt.put(stat.get3ptPercent(), gsd);
                ranks2Pt.put(stat.get2ptPercent(), gsd);
                ranksDist.put(gsd.dist, gsd);
                ranksStl.put(gsd.stl, gsd);

                // Each maximum is the largest single player total, which the gsd getters below use
                // as the denominator.
                if (gsd.fg > max.fg) {
                    max.fg = gsd.fg;
                }
                if (gsd.ft > max.ft) {
                    max.ft = gsd.ft;
                }
                if (gsd.fg3 > max.fg3) {
                    max.fg3 = gsd.fg3;
                }
                if (gsd.fga > max.fga) {
                    max.fga = gsd.fga;
                }
                if (gsd.fta > max.fta) {
                    max.fta = gsd.fta;
                }
                if (gsd.dist > max.dist) {
                    max.dist = gsd.dist;
                }
                if (gsd.stl > max.stl) {
                    max.stl = gsd.stl;
                }
                if (gsd.to > max.to) {
                    max.to = gsd.to;
                }
                if (gsd.pts > max.pts) {
                    max.pts = gsd.pts;
                }
                if (gsd.reb > max.reb) {
                    max.reb = gsd.reb;
                }
                if (gsd.ast > max.ast) {
                    max.ast = gsd.ast;
                }
                if (gsd.per > max.per) {
                    max.per = gsd.per;
                }

                // avg holds sums while the loop runs and becomes a per-player mean only after the
                // divisions below; a second call adds new sums onto the stored means, so each
                // instance is built once.
                avg.fg += gsd.fg;
                avg.fg3 += gsd.fg3;
                avg.fga += gsd.fga;
                avg.ft += gsd.ft;
                avg.fta += gsd.fta;
                avg.fga3 += gsd.fga3;
                avg.dist += gsd.dist;
                avg.stl += gsd.stl;
                avg.to += gsd.to;
                avg.pts += gsd.pts;
                avg.reb += gsd.reb;
                avg.ast += gsd.ast;
                avg.per += gsd.per;
            }
            // Example: three players with pts totals 30, 45 and 60 sum to 135, and dividing by 3
            // leaves avg.pts at 45.
            avg.fg /= stats.size();
            avg.fg3 /= stats.size();
            avg.fga /= stats.size();
            avg.ft /= stats.size();
            avg.fta /= stats.size();
            avg.fga3 /= stats.size();
            avg.dist /= stats.size();
            avg.stl /= stats.size();
            avg.to /= stats.size();
            avg.pts /= stats.size();
            avg.reb /= stats.size();
            avg.ast /= stats.size();
            avg.per /= stats.size();
        }
        return this;
    }

    public GamesStat getStats(long pid) {
        // Linear scan that returns the first record with a matching pid, or null when none matches
        // or stats is unset.
        if (stats != null) {
            for (GamesStat stat : stats) {
                if (stat.pid == pid) {
                    return stat;
                }
            }
        }
        return null;
    }

    public int getTo(GamesStatsData gsd) {
        // Scales one player's total against the largest total in float arithmetic, so to 3 against
        // a maximum of 4 gives 75. With a maximum of zero the quotient is NaN or infinite, which
        // Math.round turns into 0 or Integer.MAX_VALUE.
        return Math.round(gsd.to / max.to * 100);
    }

    public int getStl(GamesStatsData gsd) {
        return Math.round(gsd.stl / max.stl * 100);
    }

    public int getDist(GamesStatsData gsd) {
        return Math.round(gsd.dist / max.dist * 100);
    }

    public int getReb(GamesStatsData gsd) {
        return Math.round(gsd.reb / max.reb * 100);
    }

    public int getFg(GamesStatsData gsd) {
        return Math.round(gsd.fg / max.fg * 100);
    }

    public int getFt(GamesStatsData gsd) {
        return Math.round(gsd.ft / max.ft * 100);
    }

    public int getFg3(GamesStatsData gsd) {
        return Math.round(gsd.fg3 / max.fg3 * 100);
    }

    public int getFga(GamesStatsData gsd) {
        return Math.round(gsd.fga / max.fga * 100);
    }

    public int getPts(GamesStatsData gsd) {
        return Math.round(gsd.pts / max.pts * 100);
    }

    public int getAst(GamesStatsData gsd) {
        return Math.round(gsd.ast / max.ast * 100);
    }

    public int getPer(GamesStatsData gsd) {
        return Math.round(gsd.per / max.per * 100);
    }

    public int getFg() {
        // Ratio of mean makes to mean attempts; both means share one divisor, so this equals total
        // makes over total attempts, e.g. 9 over 20 gives 45.
        return Math.round(avg.fg / avg.fga * 100);
    }

    public int getFt() {
        return Math.round(avg.ft / avg.fta * 100);
    }

    public int getFgPercent() {
        return Math.round(avg.fg / avg.fga * 100);
    }

    public int getFtPercent() {
        return Math.round(avg.ft / avg.fta * 100);
    }

    public int get3pt() {
        return Math.round(avg.fg3 / avg.fga3 * 100);
    }

    public int getFg3Percent() {
        return Math.round(avg.fg3 / avg.fga3 * 100);
    }

    /**
     * Divides the per-player mean distance by the constant and by totalGames, then formats one
     * decimal; the ( flag wraps a negative result in parentheses. Example: 321868.8 over 2 games
     * gives 1.0.
     */
    public String getDist(int totalGames) {
        // 160934.4 = centimetres per mile
        return String.format(Locale.US, "%(.1f", avg.dist / 160934.4f / totalGames);
    }

    public int getDistPercent() {
        // Mean as a percentage of the top player's total: a mean of 50 against a maximum of 80 is
        // 62.5, which rounds to 63.
        return Math.round(avg.dist / max.dist * 100);
    }

    public String getStl(int totalGames) {
        // Per-game value: the per-player mean divided again by totalGames, e.g. a mean of 12 over
        // 4 games formats as 3.0.
        return String.format(Locale.US, "%(.1f", avg.stl / totalGames);
    }

    public int getStlPercent() {
        return Math.round(avg.stl / max.stl * 100);
    }

    public String getTo(int totalGames) {
        return String.format(Locale.US, "%(.1f", avg.to / totalGames);
    }

    public int getPerPercent() {
        return Math.round(avg.per / max.per * 100);
    }

    public String getPer() {
        // Unlike the other formatters, this one takes no game count and shows the mean itself.
        return String.format(Locale.US, "%(.1f", avg.per);
    }

    public int getToPercent() {
        return Math.round(avg.to / max.to * 100);
    }

    public String getPts(int totalGames) {
        return String.format(Locale.US, "%(.1f", avg.pts / totalGames);
    }

    public int getPtsPercent() {
        return Math.round(avg.pts / max.pts * 100);
    }

    public String getReb(int totalGames) {
        return String.format(Locale.US, "%(.1f", avg.reb / totalGames);
    }

    public int getRebPercent() {
        return Math.round(avg.reb / max.reb * 100);
    }

    public String getAst(int totalGames) {
        return String.format(Locale.US, "%(.1f", avg.ast / totalGames);
    }

    public int getAstPercent() {
        return Math.round(avg.ast / max.ast * 100);
    }

    public int getPtsValue() {
        // Rounds the per-player mean without dividing by any game count.
        return Math.round(avg.pts);
    }

    public int getRebValue() {
        return Math.round(avg.reb);
    }

    public int getAstValue() {
        return Math.round(avg.ast);
    }

    public int getStlValue() {
        return Math.round(avg.stl);
    }

    public int getToValue() {
        return Math.round(avg.to);
    }

    public boolean isStatisticAvailable() {
        // True once a non-empty list is present, even before postConstructor has filled the maps.
        return stats != null && !stats.isEmpty();
    }

    /**
     * Float accumulator used for both the maxima and the sums; as an inner class, each instance is
     * tied to its GamesOverall.
     */
    private class Stats {
        private float fg3;
        private float fg;
        private float fga3;
        private float ft;
        private float fta;
        private float fga;
        private float defensiveReb;
        private float offensiveReb;
        private float to;
        private float dist;
        private float stl;
        private float pts;
        private float reb;
        private float ast;
        private float per;
    }
}
