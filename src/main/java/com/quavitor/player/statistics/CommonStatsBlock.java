/*
 * Fills the same fixed set of stat views from one of two data sources. Each overload writes a
 * "made / attempted" field-goal string plus points, rebounds, assists and steals into the given
 * view. The StatsData overload passes its values straight to ViewUtils.setText and returns its
 * argument so calls can be chained. The PlayerStats overload works from floats: it truncates the
 * field-goal values with an int cast and rounds the other four.
 */
package com.quavitor.player.statistics;

import android.view.View;

import com.quavitor.player.R;
import com.quavitor.player.model.objects.PlayerStats;
import com.quavitor.player.obj.StatsData;
import com.quavitor.player.utils.ViewUtils;

import java.util.Locale;

public class CommonStatsBlock {

    public static StatsData.CommonStats fillCommonStats(View view, StatsData.CommonStats commonStats) {
        // Locale.US keeps the digits in ASCII whatever the device locale, for example "5 / 12".
        ViewUtils.setText(view, R.id.fg_value, String.format(Locale.US, "%d / %d", commonStats.getFgValue(), commonStats.getFgaValue()));
        ViewUtils.setText(view, R.id.statistic_practices_pts, commonStats.getPts());
        ViewUtils.setText(view, R.id.statistic_practices_reb, commonStats.getReb());
        ViewUtils.setText(view, R.id.statistic_practices_ast, commonStats.getAst());
        ViewUtils.setText(view, R.id.statistic_practices_stl, commonStats.getStl());

        return commonStats;
    }

    public static void fillCommonStats(View view, PlayerStats playerStats) {
        // The casts truncate toward zero, so 7.9 made becomes 7, while the stats below round and
        // 7.9 points becomes 8.
        ViewUtils.setText(view, R.id.fg_value, String.format(Locale.US, "%d / %d", (int)playerStats.getFieldGoal(), (int)playerStats.getFieldGoalAttempt()));
        ViewUtils.setText(view, R.id.statistic_practices_pts, convertStatisticValueToStringWithRound(playerStats.getPoints()));
        ViewUtils.setText(view, R.id.statistic_practices_reb, convertStatisticValueToStringWithRound(playerStats.getRebound()));
        ViewUtils.setText(view, R.id.statistic_practices_ast, convertStatisticValueToStringWithRound(playerStats.getAssist()));
        ViewUtils.setText(view, R.id.statistic_practices_stl, convertStatisticValueToStringWithRound(playerStats.getSteel()));
    }

    /**
     * Math.round on a float rounds half up and yields an int, so 2.5 gives "3" and -2.5 gives
     * "-2".
     */
    private static String convertStatisticValueToStringWithRound(float value) {
        return Integer.toString(Math.round(value));
    }

}
