/*
 * Maps a made percentage to a shading color, using the same formulas as ZoneMapView.getColor: a
 * brown ramp for the "QuaviTor" flavor, and a two-segment ramp split at 50 percent for the other
 * flavors.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.Color;

import com.quavitor.player.R;

public class ZoneMapViewPrototype {


    public static int getColor(Context context, int percent) {

        if (context.getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
            final int start = 68;
            final int maxRed = 70;
            final int maxGreen = 52;
            return Color.rgb(start + maxRed * percent / 100, start + maxGreen * percent / 100, start);
        }

        int r, b;
        int g = 216; // range 0 ~ 216

        // Example: 0 percent gives (70, 216, 255), and 50 percent takes the else branch to give
        // (221, 216, 0).
        if (percent < 50) { // green -> yellow
            // red range 70 ~ 255
            r = Math.round(70 + (185 * percent * 2) / 100f);
            // blue decrease 255 -> 0
            b = Math.round((100 - (percent)* 2) * 255 / 100f);
        } else { // yellow -> red
            // red range 221 ~ 187
            r = Math.round(221 + (34 * (100 - (percent)* 2)) / 100f);
            // green range 216 -> 0
            g = Math.round((216 * (100 - (percent - 50)* 2)) / 100f);
            b = 0; // blue always 0
        }

        return Color.rgb(r, g, b);
    }
}
