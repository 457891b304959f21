/*
 * Draws a year of shot-attempt counts as a filled line with one vertex per month. setStatValues
 * buckets each attempt by its UTC calendar month into a twelve-slot array, sets months without
 * data to zero, and replaces the plotted series; the x values are month indices 0..11. The domain
 * formatter maps those indices back to upper-cased short month names from the default locale and
 * labels every second tick. onInit runs from the base constructor; it builds the line formatter
 * and styles both axes. The period is not used here.
 */
package com.quavitor.player.common.widgets.plots;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYStepMode;
import com.quavitor.player.FontManager;
import com.quavitor.player.R;
import com.quavitor.player.obj.PlayerStatistic;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class YearStatPlotView extends STStatisticsPlotView {
    /**
     * Assigned in onInit during the base constructor, so it has to stay without an initializer.
     */
    private LineAndPointFormatter formatter;

    public YearStatPlotView(Context context, String title) {
        super(context, title);
    }

    public YearStatPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YearStatPlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit(Context context) {
        super.onInit(context);

        formatter = new LineAndPointFormatter();
        // Shades the area between the line and the bottom of the graph.
        formatter.setFillDirection(FillDirection.BOTTOM);
        formatter.getFillPaint().setColor(ContextCompat.getColor(context, R.color.statistics_year_formatter_fill_color));
        formatter.getLinePaint().setColor(ContextCompat.getColor(context, R.color.statistics_year_formatter_line_color));
        formatter.getLinePaint().setStrokeWidth(1);
        formatter.getLinePaint().setAntiAlias(true);
        formatter.getVertexPaint().setColor(
                ContextCompat.getColor(context, R.color.statistics_year_formatter_vertex_color));
        // The vertex stroke width sets the drawn size of each month's point.
        formatter.getVertexPaint().setStrokeWidth(getResources().getDimension(R.dimen.plot_vertex_diameter));
        formatter.getVertexPaint().setAntiAlias(true);

        XYGraphWidget graphWidget = getGraphWidget();
        graphWidget.setMarginTop(getResources().getDimension(R.dimen.margin_x_large));
        graphWidget.setMarginLeft(getResources().getDimension(R.dimen.margin_large));
        graphWidget.setGridPaddingTop(getResources().getDimension(R.dimen.plot_top_padding));
        graphWidget.setGridPaddingLeft(getResources().getDimension(R.dimen.padding_large));
        graphWidget.setGridPaddingRight(getResources().getDimension(R.dimen.padding_large));
        configureRange(context, graphWidget);
        configureDomain(context, graphWidget);
    }

    private void configureDomain(Context context, XYGraphWidget graphWidget) {
        Paint labelPaint = graphWidget.getDomainLabelPaint();
        Typeface tf = FontManager.getInstance().getFont(context,
                getResources().getString(R.string.font_edmondsans_regular));
        labelPaint.setTypeface(tf);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.year_plot_domain_text_size));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.statistics_year_domain_label_text_color));
        labelPaint.setAntiAlias(true);

        graphWidget.setDomainGridLinePaint(null);
        graphWidget.setDomainValueFormat(new NumberFormat() {
            @Override
            public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
                // Adding 0.5 before truncating sends a tick that sits just under a whole number to
                // that month, and % 12 wraps 12 back to January. For example, 1.9999 becomes
                // 2.4999, giving index 2, the third month; 11 gives index 11, the twelfth.
                value = ((value + 0.5) % 12);
                int month = (int) value;
                // Names come from the default locale and are upper-cased, e.g. "Mar" becomes "MAR"
                // in English.
                String[] shortMonths = DateFormatSymbols.getInstance().getShortMonths();
                String monthStr = shortMonths[month].toUpperCase();
                // The label goes into a new buffer; nothing is appended to the buffer that was
                // passed in.
                return new StringBuffer(monthStr);
            }

            @Override
            public StringBuffer format(long value, StringBuffer buffer, FieldPosition field) {
                return null;
            }

            @Override
            public Number parse(String source, ParsePosition position) {
                return null;
            }
        });

        // The domain spans exactly the twelve month indices.
        setDomainBoundaries(0, 11, BoundaryMode.FIXED);
        graphWidget.setDomainOriginLinePaint(null);
        setDomainStep(XYStepMode.INCREMENT_BY_VAL,  1);
        // With a step of 1, labelling every second tick names alternate months, starting with
        // January at 0.
        setTicksPerDomainLabel(2);
        graphWidget.setDomainSubGridLinePaint(null);
    }

    private void configureRange(Context context, XYGraphWidget graphWidget) {
        // Only the lower bound is fixed, so the line's baseline stays at zero.
        setRangeLowerBoundary(0, BoundaryMode.FIXED);

        graphWidget.getRangeOriginLabelPaint().setColor(
                ContextCompat.getColor(context, R.color.statistics_year_range_origin_label_text_color));
        graphWidget.getRangeGridLinePaint().setColor(
                ContextCompat.getColor(context, R.color.statistics_year_range_grid_line_color));

        // The range is split by subdivision, so the tick spacing follows the largest plotted
        // value.
        setRangeStep(XYStepMode.SUBDIVIDE, 3);

        Paint labelPaint = graphWidget.getRangeLabelPaint();
        Typeface tf = FontManager.getInstance().getFont(context, context.getString(R.string.font_oswald_light));
        labelPaint.setTypeface(tf);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.month_plot_range_text_size));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.statistics_year_range_label_text_color));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        graphWidget.getRangeOriginLinePaint().setColor(
                ContextCompat.getColor(context, R.color.statistics_year_range_origin_line_color));

        // Whole-number labels, since attempt counts are integers.
        graphWidget.setRangeValueFormat(new DecimalFormat("0"));
    }

    @Override
    public void setStatValues(PlayerStatistic.ShotAttempt[] values) {
        Number[] ys = new Number[12];
        // Months without any attempt stay at zero, so the line always has twelve points.
        Arrays.fill(ys, 0);
        Calendar calendar = Calendar.getInstance();
        // Months are read in UTC, so an attempt completed near midnight can land in a different
        // month than it would in the device's time zone.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (PlayerStatistic.ShotAttempt value : values) {
            calendar.setTime(value.dateCompleted);
            // A later attempt in the same month replaces the earlier value instead of adding to
            // it.
            ys[calendar.get(Calendar.MONTH)] = value.attemptCount;
        }
        SimpleXYSeries series = new SimpleXYSeries(
                Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11),
                Arrays.asList(ys), null);
        // Drop the previous series so that only the current year is drawn.
        clear();
        addSeries(series, formatter);
        redraw();
    }
}
