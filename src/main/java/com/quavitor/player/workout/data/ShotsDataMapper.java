package com.quavitor.player.workout.data;

import com.quavitor.player.common.widgets.ShotChartView;
import com.quavitor.player.ui.shootaround.ShotLocationTrackingData;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a workout summary's tracked shot locations into chart shots. Raw coordinates are divided
 * by 10 and rounded, as for the other shot sources: x 1234 becomes 123.
 */
public class ShotsDataMapper {

    public List<ShotChartView.Shot> map(List<ShotLocationTrackingData> trackingData) {
        List<ShotChartView.Shot> shots = new ArrayList<>(trackingData.size());
        for (ShotLocationTrackingData data : trackingData) {
            shots.add(new ShotChartView.Shot(Math.round(data.x / 10f), Math.round(data.y / 10f), data.isMake, data.shotLocation));
        }
        return shots;
    }
}
