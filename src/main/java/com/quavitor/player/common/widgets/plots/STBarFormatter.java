/*
 * Bar formatter with the app's statistics fill and border colours; each subclass chooses and
 * builds the renderer.
 */
package com.quavitor.player.common.widgets.plots;

import android.content.Context;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.XYPlot;
import com.quavitor.player.R;

public abstract class STBarFormatter extends BarFormatter {
    public STBarFormatter(Context context) {
        super(context.getResources().getColor(R.color.statictics_bar_fill_color),
                context.getResources().getColor(R.color.statistics_bar_border_color));
    }

    /**
     * Redeclared abstract so every subclass must name its renderer class and create the instance.
     */
    @Override
    public abstract Class<? extends SeriesRenderer> getRendererClass();

    @Override
    public abstract SeriesRenderer getRendererInstance(XYPlot plot);
}
