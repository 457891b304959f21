/*
 * Chooses a blue, orange or red marker in a small, medium or large size for each shot location,
 * from its make rate and its share of all attempts. getShotDrawable reads totalShots, which
 * setLocations sums over the non-null summaries before passing the array to the base class.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.quavitor.player.R;
import com.quavitor.player.obj.ShotResultSummary;

/**
 * Displays different sized shot results overlayed on top of court
 */
public class ShotResultsLocationsView extends AbstractShotLocationsView<ShotResultSummary> {

    /**
     * Sum of attempts over the array last given to setLocations; the volume rank divides by it.
     */
    private int totalShots;

    public ShotResultsLocationsView(Context context) {
        super(context);
    }

    public ShotResultsLocationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShotResultsLocationsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected Drawable getShotDrawable(ShotResultSummary result) {
        final int attempts = result.getAttemptCount();
        int percentRank;
        int volumeRank;
        // Zero attempts give a rate of 0, which falls in the lowest rank; 1f forces float
        // division.
        double percent = attempts > 0 ? (1f * result.getMakeCount() / attempts) : 0f;
        // A rate of 0.68 or more is rank 1, 0.34 up to 0.68 is rank 2, and anything lower is rank
        // 3; for example, 5 makes in 10 attempts is 0.5, rank 2.
        if (percent >= 0.68) {
            percentRank = 1;
        } else if (percent >= 0.34) {
            percentRank = 2;
        } else {
            percentRank = 3;
        }
        // Example: 12 of 100 attempts is 0.12, rank 2. If totalShots is 0, the result is NaN or
        // infinity, both of which fail every test below and give rank 3.
        double volume = 1f * attempts / totalShots;
        if (volume <= 0.1) {
            volumeRank = 1;
        } else if (volume <= 0.3) {
            volumeRank = 2;
        } else {
            volumeRank = 3;
        }
        // Colour follows the make rate (rank 3 blue, rank 2 orange, rank 1 red) and size follows
        // volume (rank 1 small, rank 2 medium, rank 3 large).
        if (percentRank == 3) {
            if (volumeRank == 1) {
                return ContextCompat.getDrawable(getContext(),R.drawable.blue_small);
            } else if (volumeRank == 2) {
                return ContextCompat.getDrawable(getContext(),R.drawable.blue_med);
            } else {
                return ContextCompat.getDrawable(getContext(),R.drawable.blue_large);
            }
        } else if (percentRank == 2){
            if (volumeRank == 1) {
                return ContextCompat.getDrawable(getContext(),R.drawable.orange_small);
            } else if (volumeRank == 2) {
                return ContextCompat.getDrawable(getContext(),R.drawable.orange_med);
            } else {
                return ContextCompat.getDrawable(getContext(),R.drawable.orange_large);
            }
        } else {
            if (volumeRank == 1) {
                return ContextCompat.getDrawable(getContext(),R.drawable.red_small);
            } else if (volumeRank == 2) {
                return ContextCompat.getDrawable(getContext(),R.drawable.red_med);
            } else {
                return ContextCompat.getDrawable(getContext(),R.drawable.red_large);
            }
        }
    }

    public void setLocations(ShotResultSummary[] data) {
        // The total is reset so that a later call does not add to the earlier sum; a null array or
        // null entries add nothing.
        totalShots = 0;
        if (data != null) {
            for (ShotResultSummary summary : data) {
                if (summary != null) {
                    totalShots += summary.getAttemptCount();
                }

            }
        }
        super.setLocations(data);
    }
}
