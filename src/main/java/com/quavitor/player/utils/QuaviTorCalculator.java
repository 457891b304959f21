/*
 * Static helpers for shot stats: the points a shot is worth from its location, and a rounded make
 * percentage, optionally formatted through a string resource.
 */
package com.quavitor.player.utils;

import android.content.Context;

import com.quavitor.player.R;
import com.quavitor.player.QuaviTorConstants;

public class QuaviTorCalculator {
    public static int calculateShotPoints(int location, boolean amendedLocation) {
        if(QuaviTorConstants.THREE_POINT_LOCATIONS.contains(location))
            return 3;
        return amendedLocation ? 1 : 2;
    }

    public static int calculateShotsPrc(int makes, int attempts) {
        // Divides as float so integers don't truncate: 7 makes of 9 attempts gives 77.78, rounded
        // to 78; zero attempts returns 0.
        return attempts > 0 ? Math.round(makes * 1.f / attempts * 100) : 0;
    }

    public static String getShotPercentString(Context context, int makes, int attempts) {
        return context.getString(R.string.percent, calculateShotsPrc(makes, attempts));
    }
}
