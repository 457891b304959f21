/*
 * Abstract base for the statistics plots. It strips the plot's background, border and legend, lets
 * the graph widget fill the view, and sets its margins. Every constructor calls onInit right after
 * XYPlot's own constructor, so subclasses do their setup by overriding onInit and calling super
 * first. setPeriod stores the date that subclasses read, and each subclass plots the values in its
 * own setStatValues.
 */
package com.quavitor.player.common.widgets.plots;

import android.content.Context;
import android.util.AttributeSet;

import com.androidplot.Plot;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.quavitor.player.R;
import com.quavitor.player.obj.PlayerStatistic;

import java.util.Date;

public abstract class STStatisticsPlotView extends XYPlot {
    /**
     * Shared with subclasses; it stays null until setPeriod is called.
     */
    protected Date period;

    public STStatisticsPlotView(Context context, String title) {
        super(context, title);
        // onInit runs before any subclass field initializers, so subclass fields assigned in
        // onInit must not have initializers.
        onInit(context);
    }

    public STStatisticsPlotView(Context context, String title, Plot.RenderMode mode) {
        super(context, title, mode);
        onInit(context);
    }

    public STStatisticsPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context);
    }

    public STStatisticsPlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context);
    }

    protected void onInit(Context context) {
        setBackgroundPaint(null);

        XYGraphWidget graphWidget = getGraphWidget();
        getLegendWidget().setBackgroundPaint(null);
        graphWidget.setBackgroundPaint(null);

        graphWidget.setGridBackgroundPaint(null);

        getGraphWidget().setSize(new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL));
        getLegendWidget().setVisible(false);
        setBorderPaint(null);

        float padding = getResources().getDimension(R.dimen.padding_mid);
        // No left margin; the top, right and bottom margins all use padding_mid.
        graphWidget.setMargins(0, padding, padding, padding);
    }

    public void setPeriod(Date period) {
        this.period = period;
    }

    abstract public void setStatValues(PlayerStatistic.ShotAttempt[] values);

}
