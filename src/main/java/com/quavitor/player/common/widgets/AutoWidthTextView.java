/*
 * Text view whose measured width shrinks to the unwrapped width of its displayed text plus
 * compound padding. That width is capped by the available width unless the parent leaves it
 * unspecified. onMeasure measures once at the full width and asks getTextWidth for the needed
 * width. It then measures again at exactly that width so the height matches the final wrapping.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.quavitor.player.utils.log.Log;

import java.util.Locale;

public class AutoWidthTextView extends AppCompatTextView {
    private static final String TAG = AutoWidthTextView.class.getName();

    public AutoWidthTextView(Context context) {
        super(context);
    }

    public AutoWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, String.format(Locale.US,  "OnMeasure #1: width %d (%s), height %d (%s)",
                MeasureSpec.getSize(widthMeasureSpec),  getMeasureSpecTypeName(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec), getMeasureSpecTypeName(heightMeasureSpec)));

        // Get available width for the text view
        int layoutWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Measure with the full available width first
        int measureSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, heightMeasureSpec);

        // Update the measure spec to the calculated text width
        int textWidth = getTextWidth(layoutWidth);
        // Example: a needed 137 px with 100 px available under AT_MOST becomes 100; under
        // UNSPECIFIED it stays 137.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            textWidth = Math.min(textWidth, layoutWidth);
        }
        measureSpec = MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY);
        // The second pass recomputes the height for the final width, since the text may now wrap
        // differently.
        super.onMeasure(measureSpec, heightMeasureSpec);

        setMeasuredDimension(textWidth, getMeasuredHeight());
    }

    /**
     * Used only for the debug log.
     */
    private static String getMeasureSpecTypeName(int measureSpec) {
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST:
                return "AT_MOST";
            case MeasureSpec.EXACTLY:
                return "EXACTLY";
            case MeasureSpec.UNSPECIFIED:
                return "UNSPECIFIED";
            default:
                return "UNKNOWN";
        }
    }

    private int getTextWidth(int layoutWidth) {
        // Lays out at the full available width and the first pass's measured height before the
        // text is read.
        super.onLayout(true, 0, 0, layoutWidth, getMeasuredHeight());

        CharSequence text = getText();

        // Uses the transformed text, such as all-caps or masked text, since that is what gets
        // drawn.
        TransformationMethod transformationMethod = getTransformationMethod();
        if (transformationMethod != null) {
            text = transformationMethod.getTransformation(text,this);
        }

        // Rounds the fractional width up. Example: 120.3 px becomes 121, and 16 px of compound
        // padding makes 137.
        int textWidth = (int) Math.ceil(Layout.getDesiredWidth(text,0, text.length(), getPaint()));
        textWidth += getCompoundPaddingLeft() + getCompoundPaddingRight();
        Log.d(TAG, String.format(Locale.US, "Available width: %d, measured height: %d, textWidth: %d, text size %f, text: %s",
                layoutWidth, getMeasuredHeight(), textWidth, getPaint().getTextSize(), text));

        return textWidth;
    }
}
