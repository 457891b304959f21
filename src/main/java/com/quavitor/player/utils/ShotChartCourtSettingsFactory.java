/*
 * Maps a league code string to the court-line drawing used by the shot chart, wrapped in a
 * ShotChartView.CourtSettings.
 */
package com.quavitor.player.utils;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ShotChartView;

public class ShotChartCourtSettingsFactory {

    private static final String NCAA = "NCAA";
    private static final String NCAA_2019 = "NCAA_2019";
    private static final String NBA = "NBA";
    private static final String FIBA = "FIBA";
    private static final String WNBA = "WNBA";
    private static final String HIGHSCHOOL = "HS";

    public ShotChartView.CourtSettings getCourtSettings(String courtType) {
        ShotChartView.CourtSettings courtSettings = null;
        if (courtType == null) {
            return null;
        }
        // String switch matches by exact, case-sensitive equality: "NBA" matches but "nba" falls
        // through and null is returned. WNBA shares the NBA drawing, and NCAA_2019 shares the NCAA
        // one.
        switch (courtType) {
            case FIBA:
                courtSettings = new ShotChartView.CourtSettings(R.drawable.fiba_court_lines);
                break;
            case WNBA:
                courtSettings = new ShotChartView.CourtSettings(R.drawable.nba_court_lines);
                break;
            case NBA:
                courtSettings = new ShotChartView.CourtSettings(R.drawable.nba_court_lines);
                break;
            case HIGHSCHOOL:
                courtSettings = new ShotChartView.CourtSettings(R.drawable.highschool_court_lines);
                break;
            case NCAA:
                courtSettings = new ShotChartView.CourtSettings(R.drawable.college_court_lines);
                break;
            case NCAA_2019:
                courtSettings = new ShotChartView.CourtSettings(R.drawable.college_court_lines);
                break;
        }
        return courtSettings;
    }
}
