/*
 * Tab indicator that applies one stored typeface to its text tabs each time the tabs are rebuilt
 * through notifyDataSetChanged.
 */
package com.quavitor.player.common.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;

public class STTabPageIndicator extends TabPageIndicator {

    private Typeface typeface;

    public STTabPageIndicator(Context context) {
        super(context);
    }

    public STTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the typeface; it reaches the tabs on the next notifyDataSetChanged.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        refreshTypeface();
    }

    private void refreshTypeface() {
        // Expects the first child to be the container holding the tab views; tabs that are not
        // TextViews are skipped.
        ViewGroup tabLayout = (ViewGroup) getChildAt(0);
        int childCount = tabLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View tab = tabLayout.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTypeface(typeface);
            }
        }
    }
}
