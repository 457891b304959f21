/*
 * ViewPager that leaves a fixed gap between its pages.
 */
package com.quavitor.player.utils.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.utils.ViewUtils;

public class AdvancedViewPager extends ViewPager {

    public AdvancedViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AdvancedViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both constructors end here, so the 20-unit margin from ViewUtils.getPixels applies
        // whether the pager is built in code or inflated from XML.
        setPageMargin(ViewUtils.getPixels(getContext(), 20));
    }

}
