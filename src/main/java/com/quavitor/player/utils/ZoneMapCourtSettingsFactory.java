/*
 * Maps a court-type code to the ZoneMapView drawables for that court: a lines image plus fourteen
 * zone images ordered from zone 1 through zone 14. Codes that share a court layout share one set:
 * the two college codes use the college set, and NBA and WNBA use the NBA set, while FIBA and high
 * school each have their own. A null or unrecognized code yields null, so callers must handle a
 * missing layout.
 */
package com.quavitor.player.utils;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ZoneMapView;

public class ZoneMapCourtSettingsFactory {

    public ZoneMapView.CourtSettings getCourtSettings(String courtType) {
        // A String switch calls hashCode on its argument and would throw NullPointerException, so
        // null has to be returned before the switch is reached.
        if(courtType == null) {
            return null;
        }
        ZoneMapView.CourtSettings courtSettings = null;
        // Matching is exact and case-sensitive. For example, "nba" falls through to default and
        // yields null, while "NBA" gets the NBA set.
        switch (courtType) {
            case NCAA:
            case NCAA_2019:
                // Each array holds fourteen drawable IDs, with zone 1 at index 0 through zone 14
                // at index 13.
                courtSettings =  new ZoneMapView.CourtSettings(
                        R.drawable.college_zone_lines,
                        new int[]{R.drawable.college_zone_1, R.drawable.college_zone_2, R.drawable.college_zone_3, R.drawable.college_zone_4,
                                R.drawable.college_zone_5, R.drawable.college_zone_6, R.drawable.college_zone_7, R.drawable.college_zone_8,
                                R.drawable.college_zone_9, R.drawable.college_zone_10, R.drawable.college_zone_11, R.drawable.college_zone_12,
                                R.drawable.college_zone_13, R.drawable.college_zone_14});
                break;
            case NBA:
            case WNBA:
                courtSettings =  new ZoneMapView.CourtSettings(
                        R.drawable.nba_zone_lines,
                        new int[]{R.drawable.nba_zone_1, R.drawable.nba_zone_2, R.drawable.nba_zone_3, R.drawable.nba_zone_4,
                                R.drawable.nba_zone_5, R.drawable.nba_zone_6, R.drawable.nba_zone_7, R.drawable.nba_zone_8,
                                R.drawable.nba_zone_9, R.drawable.nba_zone_10, R.drawable.nba_zone_11, R.drawable.nba_zone_12,
                                R.drawable.nba_zone_13, R.drawable.nba_zone_14});
                break;
            case FIBA:
                courtSettings =  new ZoneMapView.CourtSettings(
                        R.drawable.fiba_zone_lines,
                        new int[]{R.drawable.fiba_zone_1, R.drawable.fiba_zone_2, R.drawable.fiba_zone_3, R.drawable.fiba_zone_4,
                                R.drawable.fiba_zone_5, R.drawable.fiba_zone_6, R.drawable.fiba_zone_7, R.drawable.fiba_zone_8,
                                R.drawable.fiba_zone_9, R.drawable.fiba_zone_10, R.drawable.fiba_zone_11, R.drawable.fiba_zone_12,
                                R.drawable.fiba_zone_13, R.drawable.fiba_zone_14});
                break;
            case HIGHSCHOOL:
                courtSettings =  new ZoneMapView.CourtSettings(
                        R.drawable.highschool_zone_lines,
                        new int[]{R.drawable.highschool_zone_1, R.drawable.highschool_zone_2, R.drawable.highschool_zone_3, R.drawable.highschool_zone_4,
                                R.drawable.highschool_zone_5, R.drawable.highschool_zone_6, R.drawable.highschool_zone_7, R.drawable.highschool_zone_8,
                                R.drawable.highschool_zone_9, R.drawable.highschool_zone_10, R.drawable.highschool_zone_11, R.drawable.highschool_zone_12,
                                R.drawable.highschool_zone_13, R.drawable.highschool_zone_14});
                break;
            default:
                break;
        }
        return courtSettings;
    }

    /**
     * These are compile-time constants, which is what lets them serve as case labels even though
     * they are declared after the method. The high school code is "HS".
     */
    private static final String NCAA = "NCAA";
    private static final String NCAA_2019 = "NCAA_2019";
    private static final String NBA = "NBA";
    private static final String WNBA = "WNBA";
    private static final String FIBA = "FIBA";
    private static final String HIGHSCHOOL = "HS";
}
