/*
 * An integer-only edit field that accepts values from 0 to a max_value attribute, strips a leading
 * zero as the text changes, and parses its text as int, Long or Short. Each constructor first runs
 * the QuaviTorEditText font setup through super, then init reads max_value, sets a number keyboard
 * and installs InputFilterMinMax. The filter checks the text each edit would produce and drops the
 * inserted characters when that text is out of range or not an integer.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.R;

public class QuaviTorNumericEditText extends QuaviTorEditText {

    /**
     * Upper bound for the filter; it stays Integer.MAX_VALUE when the attribute is absent.
     */
    private int maxValue = Integer.MAX_VALUE;

    public QuaviTorNumericEditText(Context context) {
        super(context);
        init(context, null);
    }

    public QuaviTorNumericEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QuaviTorNumericEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void readSpecificAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.QuaviTorNumericEditText);
        maxValue = array.getInteger(R.styleable.QuaviTorNumericEditText_max_value, Integer.MAX_VALUE);
        array.recycle();
    }

    private void init(Context context, AttributeSet attrs) {
        readSpecificAttributes(context, attrs);
        // The decimal flag lets the keyboard offer a point, but a string with a point fails
        // Integer.parseInt in the filter and is rejected.
        setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set before, so this is the only filter on the field.
        setFilters(new InputFilter[]{new InputFilterMinMax()});
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Example: typing 5 into "0" gives "05", which becomes "5", while a lone "0" is kept
        // because the length must exceed 1. setText calls back into this method, so "005" loses
        // one zero per pass until "5" is left.
        if (text != null && text.length() > 1 && text.charAt(0) == '0') {
            final String newText = text.subSequence(1, text.length()).toString();
            setText(newText);
            try {
                // Puts the cursor at the end of the shortened text.
                setSelection(newText.length());
            } catch (IndexOutOfBoundsException e) {
                //moving the cursor can fail here; log the state for diagnosis
                Crashlytics.log(String.format("text = '%s', start = %d, lengthBefore = %d, lengthAfter = %d, newText = '%s'",
                        text, start, lengthBefore, lengthAfter, newText));
                Crashlytics.logException(e);
            }
        }
    }

    private class InputFilterMinMax implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Remove the string out of destination that is to be replaced
                String newVal = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length()).toString();
                int input = Integer.parseInt(newVal);
                if (isInRange(0, maxValue, input))
                    return null;
            } catch (NumberFormatException nfe) { }
            return "";
        }

        private boolean isInRange(int min, int max, int input) {
            // Accepts the bounds in either order; with min 0, a negative maxValue gives the range
            // maxValue to 0.
            return max > min ? input >= min && input <= max : input >= max && input <= min;
        }
    }

    public int getIntValue() {
        // Empty text reads as 0 here, but as null in the Long and Short getters.
        return TextUtils.isEmpty(getText()) ? 0 : Integer.parseInt(getText().toString());
    }

    public Long getLongValue() {
        return TextUtils.isEmpty(getText()) ? null : Long.parseLong(getText().toString());
    }

    public Short getShortValue() {
        // Short.parseShort throws NumberFormatException above 32767, which the filter does not
        // stop when maxValue is larger.
        return TextUtils.isEmpty(getText()) ? null : Short.parseShort(getText().toString());
    }
}
