/*
 * Draws a month of shot-attempt counts as bars, with one domain slot per calendar week. setPeriod
 * must run first. It stores the period, counts the month's weeks and fixes the domain to
 * 0..weeks+1, and the week label formatter reads both the period and that count. setStatValues
 * then maps each attempt to its US week-of-month number and replaces the plotted series. onInit
 * runs from the base constructor; it builds the bar formatter and styles both axes.
 */
package com.quavitor.player.common.widgets.plots;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.quavitor.player.FontManager;
import com.quavitor.player.R;
import com.quavitor.player.obj.PlayerStatistic;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MonthStatPlotView extends STStatisticsPlotView {
    /**
     * Assigned in onInit, which the base constructor calls before this class's field initializers
     * run, so adding an initializer here would overwrite the formatter.
     */
    private STBarFormatter barFormatter;
    /**
     * Number of weeks in the current period's month, e.g. 5 or 6. It stays zero until setPeriod
     * runs, and while it is zero every domain label comes out blank.
     */
    private int weeksInMonthCount;

    public MonthStatPlotView(Context context, String title) {
        super(context, title);
    }

    public MonthStatPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonthStatPlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit(Context context) {
        super.onInit(context);

        barFormatter = new STBarFormatter(context) {
            @Override
            public Class<? extends SeriesRenderer> getRendererClass() {
                return BarRenderer.class;
            }

            @Override
            public SeriesRenderer getRendererInstance(XYPlot plot) {
                BarRenderer r = new BarRenderer(plot);
                r.setBarWidth(getResources().getDimension(R.dimen.statistics_bar_width));
                return r;
            }
        };

        XYGraphWidget graphWidget = getGraphWidget();
        configureRange(context, graphWidget);
        configureDomain(context, graphWidget);
        graphWidget.setGridPaddingTop(getResources().getDimension(R.dimen.plot_top_padding));
        graphWidget.setMarginBottom(getResources().getDimension(R.dimen.margin_x_large));
    }

    private void configureDomain(Context context, XYGraphWidget graphWidget) {
        // One tick per whole week number, so each integer x gets its own label.
        setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);

        Paint labelPaint = graphWidget.getDomainLabelPaint();
        Typeface tf = FontManager.getInstance().getFont(context, getResources().getString(R.string.font_oswald_light));
        labelPaint.setTypeface(tf);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.month_plot_domain_text_size));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.statistics_month_domain_label_text_color));
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);

        // Null paints hide the domain origin line and the vertical grid lines.
        graphWidget.setDomainOriginLinePaint(null);
        graphWidget.setDomainGridLinePaint(null);

        // Labels each week of the month with its day range, clipped to the month
        graphWidget.setDomainValueFormat(new NumberFormat() {
            @Override
            public StringBuffer format(double value, StringBuffer buffer, FieldPosition field) {
                int week = (int) value;
                // Ticks 0 and weeksInMonthCount + 1 are the empty padding slots from setPeriod's
                // boundaries and get no text.
                if (week <= 0 || week > weeksInMonthCount) {
                    return buffer;
                }

                // The US locale makes Sunday the first day of the week, which matches the week
                // numbers setStatValues assigns.
                Calendar calendar = Calendar.getInstance(Locale.US);
                calendar.setTime(period);
                int month = calendar.get(Calendar.MONTH);
                // Jump to the Sunday of the requested week. In week 1 that Sunday can fall in the
                // previous month, so the start is then clipped to 1; for a month starting on a
                // Wednesday, week 1 reads "1 - 4".
                calendar.set(Calendar.WEEK_OF_MONTH, week);
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                int start = calendar.get(Calendar.DATE);
                if (calendar.get(Calendar.MONTH) != month) {
                    start = 1;
                }
                // The Saturday of the same week can spill into the next month. In that case the
                // month is set back and the end becomes the month's last day, e.g. "26 - 31" for
                // week 5 of that same month.
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                int end = calendar.get(Calendar.DATE);
                if (calendar.get(Calendar.MONTH) != month) {
                    calendar.set(Calendar.MONTH, month);
                    end = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                // A week holding only one day of the month, as when a month starts on a Saturday,
                // gets a single number such as "1".
                if (start == end) {
                    buffer.append(start);
                } else {
                    buffer.append(start).append(" - ").append(end);
                }
                return buffer;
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
    }

    private void configureRange(Context context, XYGraphWidget graphWidget) {
        graphWidget.getRangeGridLinePaint().setColor(
                ContextCompat.getColor(context, R.color.statistics_month_range_grid_line_color));

        // Only the lower bound is fixed, so bars always grow up from zero.
        setRangeLowerBoundary(0, BoundaryMode.FIXED);

        // The range is split by subdivision instead of a fixed increment, so the tick spacing
        // follows the plotted values.
        setRangeStep(XYStepMode.SUBDIVIDE, 3);

        Paint labelPaint = graphWidget.getRangeLabelPaint();
        Typeface tf = FontManager.getInstance().getFont(context, context.getString(R.string.font_oswald_light));
        labelPaint.setTypeface(tf);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.month_plot_range_text_size));
        labelPaint.setColor(ContextCompat.getColor(context, R.color.statistics_month_range_label_text_color));
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.RIGHT);

        // A null origin label paint hides the label at the range origin.
        graphWidget.setRangeOriginLabelPaint(null);
        graphWidget.getRangeOriginLinePaint().setColor(
                ContextCompat.getColor(context, R.color.statistics_month_range_origin_line_color));

        // Whole-number labels, since attempt counts are integers.
        graphWidget.setRangeValueFormat(new DecimalFormat("0"));
    }

    @Override
    public void setPeriod(Date period) {
        super.setPeriod(period);
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(period);
        // For example, a 31-day month starting on a Saturday spans 6 weeks. The boundaries 0..7
        // then leave an empty slot on each side of bars 1..6.
        weeksInMonthCount = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        setDomainBoundaries(0, weeksInMonthCount + 1, BoundaryMode.FIXED);
    }

    @Override
    public void setStatValues(PlayerStatistic.ShotAttempt[] values) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(period);
        Number[] ys = new Number[values.length];
        Number[] xs = new Number[values.length];
        int i = 0;
        for (PlayerStatistic.ShotAttempt value : values) {
            calendar.setTime(value.dateCompleted);
            // Each attempt's x is its own date's week number, using the same US rules as the
            // labels. Two attempts in one week become two points at the same x, not one summed
            // bar.
            int week = calendar.get(Calendar.WEEK_OF_MONTH);
            ys[i] = value.attemptCount;
            xs[i] = week;
            i++;
        }
        SimpleXYSeries series = new SimpleXYSeries(Arrays.asList(xs), Arrays.asList(ys), null);
        // Drop the previous series so that only the current values are drawn.
        clear();
        addSeries(series, barFormatter);
        redraw();
    }
}
