/*
 * Summarizes a list of practice stats: it ranks entries by several percentages and values, tracks
 * the highest value of each figure, and averages them. The stats list must be set before
 * postConstructor runs, which fills the six sorted rank maps and the max and avg totals in one
 * pass. The array constructor does this itself, while the no-arg constructor leaves stats null.
 * The rank getters read those maps, the getters that take data scale one entry against max, and
 * the no-argument getters report the averages as percentages or formatted text.
 */
package com.quavitor.player.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PracticesOverall {

    /**
     * TreeMap keeps keys in ascending order, which the rank getters rely on; entries with an equal
     * key collapse into one, keeping the last data put.
     */
    private Map<Integer, PracticesStatsData> ranksFg = new TreeMap<>();
    private Map<Integer, PracticesStatsData> ranksFt = new TreeMap<>();
    private Map<Integer, PracticesStatsData> ranks3Pt = new TreeMap<>();
    private Map<Integer, PracticesStatsData> ranks2Pt = new TreeMap<>();
    private Map<Float, PracticesStatsData> ranksDist = new TreeMap<>();
    private Map<Float, PracticesStatsData> ranksStl = new TreeMap<>();
    /**
     * Both start at zero; max keeps each figure's largest value, and avg holds sums during
     * postConstructor and means after it.
     */
    private Stats max = new Stats();
    public Stats avg = new Stats();
    public List<PracticesStat> stats;

    private class Stats {
        private float fg, fg3, fga, ft, fta, fga3, dist, stl, to, pts, reb, ast;
        private float offensiveReb, defensiveReb;
    }

    public int getFgRank(StatsData.CommonStats stats) {
        // Counts down from the number of distinct keys, once for every smaller key before the
        // match, so the highest value ranks 1: with keys 40, 55, 70, a player at 70 gets 3 - 2 = 1
        // and one at 40 gets 3. When no key matches, the count runs out at 0 and the result falls
        // back to 1.
        int rank = ranksFg.size();
        for (int s : ranksFg.keySet()) {
            if (s == stats.getFgPercent()) {
                break;
            }
            rank--;
        }
        return rank > 0 ? rank : 1;
    }

    public int getFtRank(StatsData.CommonStats stats) {
        int rank = ranksFt.size();
        for (int s : ranksFt.keySet()) {
            if (s == stats.getFtPercent()) {
                break;
            }
            rank--;
        }
        return rank > 0 ? rank : 1;
    }

    public int get3ptRank(StatsData.CommonStats stats) {
        int rank = ranks3Pt.size();
        for (int s : ranks3Pt.keySet()) {
            if (s == stats.get3ptPercent()) {
                break;
            }
            rank--;
        }
        return rank > 0 ? rank : 1;
    }

    public int get2ptRank(StatsData.CommonStats stats) {
        int rank = ranks2Pt.size();
        for (int s : ranks2Pt.keySet()) {
            if (s == stats.get2ptPercent()) {
                break;
            }
            rank--;
        }
        return rank > 0 ? rank : 1;
    }

    public int getDistRank(StatsData.CommonStats stats) {
        int rank = ranksDist.size();
        for (float s : ranksDist.keySet()) {
            // Floats are compared by exact equality, so the count stops only at a stored key that
            // equals the value exactly.
            if (s == stats.getDistValue()) {
                break;
            }
            rank--;
        }
        return rank > 0 ? rank : 1;
    }

    public int getStlRank(StatsData.CommonStats stats) {
        int rank = ranksStl.size();
        for (float s : ranksStl.keySet()) {
            if (s == stats.getStlValue()) {
                break;
            }
            rank--;
        }
        return rank > 0 ? rank : 1;
    }

    /**
     * Leaves stats null, so postConstructor does nothing until a caller assigns stats.
     */
    public PracticesOverall() {
        ranksFg = new TreeMap<>();
        ranksFt = new TreeMap<>();
        ranks3Pt = new TreeMap<>();
        ranks2Pt = new TreeMap<>();
        ranksDist = new TreeMap<>();
        ranksStl = new TreeMap<>();
        max = new Stats();
        avg = new Stats();
    }

    public PracticesOverall(PracticesStat[] stats) {
        // Copies the array into a mutable list before computing the ranks and totals.
        this.stats = new ArrayList<>(Arrays.asList(stats));
        postConstructor();
    }

    public PracticesOverall postConstructor() {
        // With a null or empty list, all maps stay empty and max and avg stay at zero.
        if (stats != null && stats.size() > 0) {
            for (PracticesStat stat : stats) {
                PracticesStatsData data = stat.statsData;
                ranksFg.put(data.getStats().getFgPercent(), data);
                ranksFt.put(data.getStats().getFtPercent(), data);
                ranks3Pt.put(data.getStats().get3ptPercent(), data);
                ranks2Pt.put(data.getStats().get2ptPercent(), data);
                ranksDist.put(data.dist, data);
                ranksStl.put(data.stl, data);
                // Each maximum starts at 0, so a figure that is never positive keeps a max of 0.
                if (data.fg > max.fg) max.fg = data.fg;
                if (data.ft > max.ft) max.ft = data.ft;
                if (data.fg3 > max.fg3) max.fg3 = data.fg3;
                if (data.fga > max.fga) max.fga = data.fga;
                if (data.fta > max.fta) max.fta = data.fta;
                if (data.dist > max.dist) max.dist = data.dist;
                if (data.stl > max.stl) max.stl = data.stl;
                if (data.to > max.to) max.to = data.to;
                if (data.pts > max.pts) max.pts = data.pts;
                if (data.reb > max.reb) max.reb = data.reb;
                if (data.ast > max.ast) max.ast = data.ast;
                avg.fg += data.fg;
                avg.fg3 += data.fg3;
                avg.fga += data.fga;
                avg.ft += data.ft;
                avg.fta += data.fta;
                avg.fga3 += data.fga3;
                avg.dist += data.dist;
                avg.stl += data.stl;
                avg.to += data.to;
                avg.pts += data.pts;
                avg.reb += data.reb;
                avg.ast += data.ast;
            }
            // Dividing every sum by the same count turns it into a mean: with three entries
            // scoring 10, 20 and 30 points, avg.pts goes from 60 to 20.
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
        }
        return this;
    }

    /**
     * Returns the first entry whose pid matches, or null if none does or stats is unset.
     */
    public PracticesStat getStats(long pid) {
        if (stats != null) {
            for (PracticesStat s : stats) {
                if (s.pid == pid) {
                    return s;
                }
            }
        }
        return null;
    }

    public int getTo(PracticesStatsData data) {
        // Gives the entry's share of the highest value as a rounded percentage: to 3 against a max
        // of 4 gives 75. Zero over a zero max is NaN in float division, which Math.round turns
        // into 0.
        return Math.round(data.to / max.to * 100);
    }

    public int getStl(PracticesStatsData data) {
        return Math.round(data.stl / max.stl * 100);
    }

    public int getDist(PracticesStatsData data) {
        return Math.round(data.dist / max.dist * 100);
    }

    public int getReb(PracticesStatsData data) {
        return Math.round(data.reb / max.reb * 100);
    }

    public int getFg(PracticesStatsData data) {
        return Math.round(data.fg / max.fg * 100);
    }

    public int getFt(PracticesStatsData data) {
        return Math.round(data.ft / max.ft * 100);
    }

    public int getFg3(PracticesStatsData data) {
        return Math.round(data.fg3 / max.fg3 * 100);
    }

    public int getFga(PracticesStatsData data) {
        return Math.round(data.fga / max.fga * 100);
    }

    public int getPts(PracticesStatsData data) {
        return Math.round(data.pts / max.pts * 100);
    }

    public int getAst(PracticesStatsData data) {
        return Math.round(data.ast / max.ast * 100);
    }

    // overall stats
    public int getFg() {
        // Both averages share one divisor, so this equals total made over total attempted: 4 made
        // of 10 attempts gives 40.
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

    public String getDist() {
        // Scales the average distance down by the constant, formats it to one decimal (in
        // parentheses if negative), then drops a trailing .0, so a scaled 2.0 prints as 2 and 2.46
        // as 2.5.
        return String.format(Locale.US, "%(.1f", avg.dist / 160934.4f)
                .replaceAll("(\\.|,)0", "")
                .replaceAll(",", ".");
    }

    public int getDistPercent() {
        return Math.round(avg.dist / max.dist * 100);
    }

    public String getStl() {
        // Same formatting as getDist but without scaling: an average of 1.0 prints as 1, and 0.33
        // as 0.3.
        return String.format(Locale.US, "%(.1f", avg.stl)
                .replaceAll("(\\.|,)0", "")
                .replaceAll(",", ".");
    }

    public int getStlPercent() {
        return Math.round(avg.stl / max.stl * 100);
    }

    public String getTo() {
        return String.format(Locale.US, "%(.1f", avg.to)
                .replaceAll("(\\.|,)0", "")
                .replaceAll(",", ".");
    }

    public int getToPercent() {
        return Math.round(avg.to / max.to * 100);
    }

    public String getPts() {
        return String.format(Locale.US, "%(.1f", avg.pts)
                .replaceAll("(\\.|,)0", "")
                .replaceAll(",", ".");
    }

    public int getPtsPercent() {
        return Math.round(avg.pts / max.pts * 100);
    }

    public String getReb() {
        return String.format(Locale.US, "%(.1f", avg.reb)
                .replaceAll("(\\.|,)0", "")
                .replaceAll(",", ".");
    }

    public int getRebPercent() {
        return Math.round(avg.reb / max.reb * 100);
    }

    public String getAst() {
        return String.format(Locale.US, "%(.1f", avg.ast)
                .replaceAll("(\\.|,)0", "")
                .replaceAll(",", ".");
    }

    public int getAstPercent() {
        return Math.round(avg.ast / max.ast * 100);
    }

    public boolean isStatisticAvailable() {
        // True when at least one stat was supplied, whether or not postConstructor has run.
        return stats != null && !stats.isEmpty();
    }
}
