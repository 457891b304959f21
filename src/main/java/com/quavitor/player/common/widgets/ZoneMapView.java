/*
 * Inflates a layout that holds a legend, court line art, fourteen zone images and a PercentsView,
 * and shades the zones from a list of shots. displayShotsData counts attempts and makes per zone,
 * shows and tints only the zones that were shot from, and passes an array of percentages to the
 * PercentsView, where -1 marks a zone with no number. Court art can be swapped through
 * setCourtLines and setZoneImages, or both together through CourtSettings. The constructors call
 * init, which fills the view references that every other method relies on.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.quavitor.player.R;

import java.util.List;

public class ZoneMapView extends FrameLayout {

    /**
     * Entry i is the view for zone i + 1; ZONES_COUNT must equal this array's length.
     */
    private static final int[] ZONE_IDS = {
            R.id.practices_zone_1,
            R.id.practices_zone_2,
            R.id.practices_zone_3,
            R.id.practices_zone_4,
            R.id.practices_zone_5,
            R.id.practices_zone_6,
            R.id.practices_zone_7,
            R.id.practices_zone_8,
            R.id.practices_zone_9,
            R.id.practices_zone_10,
            R.id.practices_zone_11,
            R.id.practices_zone_12,
            R.id.practices_zone_13,
            R.id.practices_zone_14
    };

    private static final int ZONES_COUNT = 14;
    private ImageView[] zoneViews = new ImageView[ZONES_COUNT];
    private ImageView courtLines;

    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.zone_map_view, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZoneMapView, defStyleAttr, defStyleRes);

        // attribute index 0: show legend
        final boolean showLegend = a.getBoolean(0, true);

        a.recycle();

        View legend = findViewById(R.id.legend);
        legend.setVisibility(showLegend ? VISIBLE : GONE);

        courtLines = (ImageView) findViewById(R.id.court_zone_lines);
        int zoneId;
        for (int i = 0; i < ZONES_COUNT; i++) {
            zoneId = ZONE_IDS[i];

            zoneViews[i] = (ImageView) this.findViewById(zoneId);
        }

    }

    public ZoneMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public ZoneMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rescans the whole shot list once per zone; a shot whose z is outside 1 to 14 is never
     * counted.
     */
    public void displayShotsData(List<ShotChartView.Shot> shots) {

        //make them all invisible
        for (ImageView zoneView : zoneViews) {
            zoneView.setVisibility(INVISIBLE);
        }

        int makeCount, attemptCount, percent, index;

        // make -1 all 14 zones percentage to hide the number
        int percents[] = new int [ZONES_COUNT];
        for (int i=0; i<percents.length; i++) {
            percents[i] = -1;
        }

        //set the color for participating zones
        for (int i = 1 /*zone No*/; i <= ZONES_COUNT; i++) {
            index = i - 1;
            makeCount = attemptCount = 0;
            for (ShotChartView.Shot shot : shots) {
                if (shot.z == i) {
                    attemptCount++;
                    if (shot.make) makeCount++;
                }
            }

            percent = getPercent(makeCount, attemptCount);

            if (percent > 0 || attemptCount > 0) {
                percents[index] = percent;
            }

            // Only zones with attempts are made visible again; all the others stay hidden from the
            // reset loop above.
            if (attemptCount > 0) {
                ImageView zoneView = zoneViews[index];
                zoneView.setVisibility(VISIBLE);
                // SRC_ATOP tints only the opaque pixels of the zone image, so its shape is kept.
                zoneView.setColorFilter(getColor(getContext(), percent), PorterDuff.Mode.SRC_ATOP);
            }

        }


        PercentsView percentsView = (PercentsView) findViewById(R.id.percents);
        percentsView.setPercents(percents);
    }

    /**
     * Pairs a court line image with the zone images; the array is kept by reference as given.
     */
    public static class CourtSettings {
        private final int courtLinesId;
        private final int[] zoneImageIds;

        public CourtSettings(int courtLinesId, int[] zoneImageIds) {
            this.courtLinesId = courtLinesId;
            this.zoneImageIds = zoneImageIds;
        }

        public int getCourtLinesId() {
            return courtLinesId;
        }

        public int[] getZoneImageIds() {
            return zoneImageIds;
        }
    }

    public void setCourtSettings(final CourtSettings courtSettings) {
        setCourtLines(courtSettings.getCourtLinesId());
        setZoneImages(courtSettings.getZoneImageIds());

    }

    public void setCourtLines(final @DrawableRes int courtLinesResId) {
        this.courtLines.setImageResource(courtLinesResId);
    }

    /**
     * Set 14 (ZONES_COUNT) zone images
     * Note zone images are expected in zone order, e.g zone 1 is zoneImages[0]
     * @param zoneImages array of at least 14 drawable resource ids denoting shot chart zones
     */
    public void setZoneImages(final @NonNull int[] zoneImages) {
        // Extra entries beyond the fourteenth are ignored.
        if (zoneImages.length < ZONES_COUNT) {
            throw new IllegalStateException("The drawable array size is too small. Expected at least " + ZONES_COUNT + " items, found " + zoneImages.length);
        }
        for (int i = 0; i < ZONES_COUNT; ++i) {
            this.zoneViews[i].setImageResource(zoneImages[i]);
        }
    }

    /**
     * Integer division truncates before rounding; for example, 2 makes in 3 attempts gives 200 / 3
     * = 66. Zero attempts give 0.
     */
    private static int getPercent(int makeCount, int attemptCount) {
        return attemptCount != 0 ? Math.round(makeCount * 100 / attemptCount): 0;
    }

    private static int getColor(Context context, int percent) {

        // The "QuaviTor" flavour runs from (68,68,68) at 0% to (138,120,68) at 100%.
        if (context.getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
            // Example: 50 percent gives (68 + 35, 68 + 26, 68), that is (103, 94, 68).
            final int start = 68;
            final int maxRed = 70;
            final int maxGreen = 52;
            return Color.rgb(start + maxRed * percent / 100, start + maxGreen * percent / 100, start);
        }

        int r, b;
        int g = 216; // range 0 ~ 216

        // Example: 25 percent gives red round(70 + 92.5) = 163, green 216 and blue round(127.5) =
        // 128.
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
