/*
 * Bar renderer for STBarFormatter series that draws each bar at the fixed statistics_bar_width
 * dimension, set when it is constructed.
 */
package com.quavitor.player.common.widgets.plots;

import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.XYPlot;
import com.quavitor.player.R;

class STBarRenderer extends BarRenderer<STBarFormatter> {
    public STBarRenderer(XYPlot plot) {
        super(plot);
        setBarWidthStyle(BarWidthStyle.FIXED_WIDTH,
                getPlot().getResources().getDimension(R.dimen.statistics_bar_width));
    }
}
