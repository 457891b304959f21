/*
 * Draws a circular progress ring with a gradient stroke over a plain background ring, with the
 * number and a half-size percent sign centred inside. Sizes, colours and font come from styled
 * attributes in the constructor. onMeasure sizes the view from the ring, sets the arc rectangle
 * and builds the gradient around the measured centre, and onDraw uses those to draw. setProgress
 * stores the value and asks for a redraw; the static helper does the same for a view found by id.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;

public class STProgressView extends View {

    /**
     * 进度百分比
     */
    private int progressPrc;

    /**
     * 进度条宽度
     */
    private int strokeWidth;

    /**
     * 内环的半径
     */
    private int innerRadius;

    /**
     * 进度条渐变开始颜色
     */
    private int progressStartColor;

    /**
     * 进度条渐变中间颜色
     */
    private int progressMiddleColor;

    /**
     * 进度条文本画笔
     */
    private Paint progressTextPaint;
    /**
     * 百分号画笔
     */
    private Paint prcLblTextPaint;
    /**
     * 进度条画笔
     */
    private Paint progressPaint = new Paint();

    /**
     * 进度条背景画笔
     */
    private Paint progressBackgroundPaint = new Paint();

    /**
     * 进度条矩形
     */
    private RectF drawRect = new RectF();

    public STProgressView(Context context) {
        this(context, null);
    }

    public STProgressView(Context context, AttributeSet attrs) {
        // Chains the default style attribute, so themed instances pick up the ring settings.
        this(context, attrs, R.attr.defaultProgressViewStyle);
    }

    public STProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle, R.style.STProgressView);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int styleResId) {
        // Values are read by position in the STProgressView styleable array, so reordering that
        // array changes which value each index returns.
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.STProgressView, defStyle, styleResId);
        this.progressPrc = typedArray.getInt(2, 0);
        this.strokeWidth = typedArray.getDimensionPixelSize(6, 0);
        this.innerRadius = typedArray.getDimensionPixelSize(1, 0);
        String fontPath = typedArray.getString(0);
        // An empty or missing font path falls back to the light font resource.
        if (TextUtils.isEmpty(fontPath)) {
            fontPath = getResources().getString(R.string.font_oswald_light);
        }
        int textColor = typedArray
                .getColor(7, getResources().getColor(R.color.progress_view_text_color));
        int defaultLabelSize = getResources().getDimensionPixelSize(R.dimen.text_size_mid);
        int labelSize = typedArray
                .getDimensionPixelSize(8, defaultLabelSize);
        this.progressStartColor = typedArray.getColor(5, 0);
        this.progressMiddleColor = typedArray.getColor(4, 0);
        int progressBackgroundColor = typedArray.getColor(3, 0);
        typedArray.recycle();

        progressTextPaint = new Paint();
        progressTextPaint.setTypeface(FontManager.getInstance().getFont(getContext(), fontPath));
        progressTextPaint.setTextSize(labelSize);
        progressTextPaint.setColor(textColor);
        progressTextPaint.setAntiAlias(true);
        progressTextPaint.setDither(true);

        // Copies the text paint, so the percent sign keeps the same font, colour and antialiasing
        // at half the size.
        prcLblTextPaint = new Paint(progressTextPaint);
        prcLblTextPaint.setTextSize(labelSize * 0.5f);

        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        progressBackgroundPaint.setAntiAlias(true);
        progressBackgroundPaint.setStrokeWidth(strokeWidth);
        progressBackgroundPaint.setColor(progressBackgroundColor);
        progressBackgroundPaint.setStyle(Paint.Style.STROKE);

    }

    public void setProgress(int progressPrc) {
        this.progressPrc = progressPrc;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for room for the whole ring: an inner radius of 40 with a stroke of 10 requests 100
        // by 100.
        int realSize = (innerRadius + strokeWidth) * 2;
        int width = resolveSizeAndState(realSize, widthMeasureSpec, 0);
        int height = resolveSizeAndState(realSize, heightMeasureSpec, 0);

        setMeasuredDimension(width, height);
        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        // The stroke is centred on the path, so the path runs through its middle. With the sizes
        // above, the rect spans 5 to 95, which puts the stroke between 40 and 50 from the centre.
        drawRect.left = centerX - innerRadius - strokeWidth / 2;
        drawRect.right = centerX + innerRadius + strokeWidth / 2;
        drawRect.top = centerY - innerRadius - strokeWidth / 2;
        drawRect.bottom = centerY + innerRadius + strokeWidth / 2;

        int[] colors = new int[3];
        colors[0] = progressStartColor;
        colors[1] = progressMiddleColor;
        // Ending on the start colour lets the gradient meet itself without a seam where it wraps.
        colors[2] = colors[0];

        // Built here because it depends on the measured centre; it is rebuilt each time onMeasure
        // runs.
        SweepGradient sweepGradient = new SweepGradient(centerX, centerY, colors, null);
        progressPaint.setShader(sweepGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        canvas.save();
        // The rotation puts angle 0 at the top, and the mirror makes the arc grow counterclockwise
        // from there. restore undoes both before the text is drawn.
        canvas.rotate(-90, centerX, centerY);
        canvas.scale(1, -1, centerX, centerY);

        canvas.drawArc(drawRect, 0, 360, false, progressBackgroundPaint);
        // Whole degrees: 37 percent gives 133.2, drawn as 133.
        canvas.drawArc(drawRect, 0, (int) (360 * progressPrc * 1.0f / 100), false, progressPaint);

        canvas.restore();

        String prc = String.valueOf(progressPrc);
        float pctW = progressTextPaint.measureText(prc);
        float prcLblW = prcLblTextPaint.measureText("%");
        // Centres the number and the sign together as one run of text.
        float prcLabelPosX = centerX - (pctW + prcLblW) / 2;
        // Subtracting half of ascent plus descent centres the text on the view's centre line.
        float textY = centerY - (progressTextPaint.descent() + progressTextPaint.ascent()) / 2;
        float prcLabelY = (int) (centerY - (prcLblTextPaint.descent() + prcLblTextPaint.ascent()) / 2);

        canvas.drawText(prc, prcLabelPosX, textY, progressTextPaint);
        canvas.drawText("%", (int) (prcLabelPosX + pctW), prcLabelY, prcLblTextPaint);
    }

    /**
     * Throws if the id is not found in the container or names a view of another type.
     */
    public static void setProgress(View containerView, @IdRes int progressViewId, int progress) {
        STProgressView progressView = (STProgressView) containerView.findViewById(progressViewId);
        progressView.setProgress(progress);
    }
}
