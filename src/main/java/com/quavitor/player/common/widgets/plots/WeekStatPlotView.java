/*
 * Draws one week of shot-attempt counts as bars, with each count printed above its bar. setPeriod
 * moves the given date back to the first day of its US week, a Sunday, and fixes the domain to
 * 0..7. setStatValues treats each array index as a day of that week and places bar i at x = i +
 * 0.5, so the bars sit between whole ticks. The domain formatter turns those half-step ticks back
 * into day-of-month numbers counted from the stored first day, and leaves whole-number ticks
 * blank.
 */
package com.quavitor.player.common.widgets.plots;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.androidplot.Plot;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;
import com.quavitor.player.FontManager;
import com.quavitor.player.R;
import com.quavitor.player.obj.PlayerStatistic;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeekStatPlotView extends STStatisticsPlotView {
    /**
     * Assigned at the end of onInit from the local variable of the same name, during the base
     * constructor. It has no initializer, so that assignment survives.
     */
    private STBarFormatter barFormatter;
    /**
     * Set by setPeriod and read by the domain label formatter, so setPeriod has to run before the
     * plot is drawn.
     */
    private Date firstDayInWeek;

    public WeekStatPlotView(Context context, String title) {
        super(context, title);
    }

    public WeekStatPlotView(Context context, String title, Plot.RenderMode mode) {
        super(context, title, mode);
    }

    public WeekStatPlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekStatPlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInit(Context context) {
        super.onInit(context);

        STBarFormatter barFormatter = new STBarFormatter(context) {
            @Override
            public Class<? extends SeriesRenderer> getRendererClass() {
                return BarRenderer.class;
            }

            @Override
            public SeriesRenderer getRendererInstance(XYPlot plot) {
                BarRenderer r = new BarRenderer(plot);
                r.setBarWidthStyle(BarRenderer.BarWidthStyle.FIXED_WIDTH,
                        getResources().getDimension(R.dimen.statistics_bar_width));
                return r;
            }
        };
        // A point label formatter makes each bar show its value; its text paint is styled below.
        barFormatter.setPointLabelFormatter(new PointLabelFormatter());
        barFormatter.getPointLabelFormatter().getTextPaint().setTypeface(
                FontManager.getInstance().getFont(getContext(), getResources().getString(R.string.font_oswald_light)));
        barFormatter.getPointLabelFormatter().getTextPaint().setTextSize(
                getResources().getDimension(R.dimen.text_size_mid));
        barFormatter.getPointLabelFormatter().getTextPaint().setColor(
                getResources().getColor(R.color.statistics_week_bar_text_color));

        this.barFormatter = barFormatter;

        XYGraphWidget graphWidget = getGraphWidget();
        graphWidget.setMarginTop(getResources().getDimension(R.dimen.margin_x_large));
        graphWidget.setGridPaddingTop(getResources().getDimension(R.dimen.plot_top_padding));
        configureRange(context, graphWidget);
        configureDomain(context, graphWidget);
    }

    private void configureDomain(Context context, XYGraphWidget graphWidget) {
        Paint labelPaint = graphWidget.getDomainLabelPaint();
        Typeface tf = FontManager.getInstance().getFont(context, getResources().getString(R.string.font_oswald_light));
        labelPaint.setTypeface(tf);
        labelPaint.setTextSize(getResources().getDimension(R.dimen.week_plot_domain_text_size));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(getResources().getColor(R.color.statistics_week_domain_label_text_color));
        labelPaint.setAntiAlias(true);

        graphWidget.setDomainGridLinePaint(null);
        graphWidget.setDomainAxisBottom(false);
        graphWidget.setDomainValueFormat(new Format() {

            // Day of month without padding, e.g. "9".
            private SimpleDateFormat dateFormat = new SimpleDateFormat("d");

            @Override
            public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
                // Bars sit at half steps; whole-number ticks get no label
                double number = ((Number) object).floatValue();
                if (Math.ceil(number) == number) {
                    return buffer;
                }
                // For example, 2.5 adds 2 days to the first day, so in a week that starts on
                // Sunday the 7th that bar is labelled "9".
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(firstDayInWeek);
                calendar.add(Calendar.DAY_OF_WEEK, (int) (number - 0.5));
                buffer.append(dateFormat.format(calendar.getTime()));
                return buffer;
            }

            @Override
            public Object parseObject(String string, ParsePosition position) {
                return null;
            }
        });
        graphWidget.setDomainOriginLinePaint(null);
        // Half steps put one tick under each bar centre and one between bars. With boundaries 0..7
        // that gives ticks 0, 0.5, 1, and so on up to 7.
        setDomainStep(XYStepMode.INCREMENT_BY_VAL, 0.5);
    }

    private void configureRange(Context context, XYGraphWidget graphWidget) {
        setRangeLowerBoundary(0, BoundaryMode.FIXED);

        // Range tick labels are hidden; the point labels above the bars show the counts instead.
        graphWidget.setRangeLabelPaint(null);

        // No horizontal grid lines are drawn.
        graphWidget.setRangeGridLinePaint(null);
        graphWidget.getRangeOriginLinePaint().setColor(getResources().getColor(
                R.color.statistics_week_range_origin_line_color));
        graphWidget.getRangeOriginLabelPaint().setColor(getResources().getColor(
                R.color.statistics_week_range_origin_label_text_color));
    }

    @Override
    public void setPeriod(Date period) {
        super.setPeriod(period);
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(period);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // With US Sunday-first weeks this offset is zero or negative. For example, a Wednesday (4)
        // gives 1 - 4 = -3, which moves back to Sunday.
        int firstDayOffset = calendar.getFirstDayOfWeek() - dayOfWeek;
        calendar.add(Calendar.DAY_OF_MONTH, firstDayOffset);
        // Hour and minute are cleared; the labels only use the date part.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        firstDayInWeek = calendar.getTime();
        // Seven day slots between 0 and 7.
        setDomainBoundaries(0, 7, BoundaryMode.FIXED);
    }

    @Override
    public void setStatValues(PlayerStatistic.ShotAttempt[] values) {
        Number[] ys = new Number[values.length];
        Number[] xs = new Number[values.length];
        int i = 0;
        for (PlayerStatistic.ShotAttempt value : values) {
            ys[i] = value.attemptCount;
            // Index i is taken as the i-th day from the first day, so the values are expected in
            // day order: Sunday at 0.5, Saturday at 6.5. More than seven values would place bars
            // beyond the fixed boundary of 7.
            xs[i] = i + 0.5f;
            i++;
        }
        SimpleXYSeries series = new SimpleXYSeries(Arrays.asList(xs), Arrays.asList(ys), null);
        // Drop the previous series so that only the current week is drawn.
        clear();
        addSeries(series, barFormatter);
        redraw();
    }
}
