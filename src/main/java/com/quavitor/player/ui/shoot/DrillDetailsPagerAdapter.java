/*
 * Supplies one fragment per drill ID to a ViewPager, building every page from the fragment class
 * the caller passes in. After each pager update it measures the page views currently attached and
 * sets the pager's height to the tallest one, so the pager wraps its content instead of using a
 * fixed height.
 */
package com.quavitor.player.ui.shoot;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.utils.ui.bundles.Args;

import java.util.List;

class DrillDetailsPagerAdapter extends FragmentPagerAdapter {
    private final ViewPager pager;
    private final Class<? extends Fragment> itemClass;
    private final List<String> drillIDs;

    public DrillDetailsPagerAdapter(ViewPager pager, FragmentManager mgr, Class<? extends Fragment> itemClass,
                                    List<String> drillIDs) {
        super(mgr);
        this.drillIDs = drillIDs;
        this.pager = pager;
        this.itemClass = itemClass;
    }

    @Override
    public Fragment getItem(int pos) {
        // A new fragment is created on each call, keyed by the drill ID at pos; the pager's own
        // context is used to build it.
        return Args.createFragmentForID(pager.getContext(), itemClass, drillIDs.get(pos));
    }

    @Override
    public int getCount() {
        return drillIDs.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);

        // update height of pager depend on height of biggest fragment view
        int maxHeight = 0;
        // Only children attached to the container at this moment are measured, so the height
        // follows whichever pages are loaded; with no children the pager's height becomes 0.
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            // Width is fixed to the container's width and height left unspecified, so each page
            // reports its full natural height rather than one clipped by the pager's current size.
            view.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (view.getMeasuredHeight() > maxHeight) {
                maxHeight = view.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = maxHeight;
        pager.setLayoutParams(params);
    }
}
