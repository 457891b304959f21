/*
 * Base fragment that shows a set of pages in a view pager with a tab strip, styled by build
 * flavor. onCreateView only inflates the layout. onViewCreated then builds the pager adapter from
 * the subclass's getTabs, styles the strip, binds it to the pager, and hides it when there are
 * fewer than two pages.
 */
package com.quavitor.player.common.widgets;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.FontManager;
import com.quavitor.player.R;
import com.quavitor.player.common.adapters.TabsPagerAdapter;
import com.quavitor.player.ui.STBaseFragment;

public abstract class STAbstractTabbedFragment extends STBaseFragment {

    /**
     * Assigned in onViewCreated; they stay null before it runs.
     */
    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabsIndicator;
    protected TabsPagerAdapter tabsPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tabbed, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.tabs_view_pager);
        // getTabs is called here, once per created view. The child fragment manager scopes the tab
        // pages to this fragment.
        tabsPagerAdapter = new TabsPagerAdapter(getActivity(), getChildFragmentManager(), getTabs());
        viewPager.setAdapter(tabsPagerAdapter);

        tabsIndicator = (PagerSlidingTabStrip) view.findViewById(R.id.tab_indicator);
        // When expanding, the strip gets full width and a fixed height from resources, replacing
        // the size the layout gave it.
        boolean shouldExpand = getTabsShouldExpand();
        if (shouldExpand) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.tab_pager_strip_height));
            tabsIndicator.setLayoutParams(layoutParams);
        }
        tabsIndicator.setShouldExpand(shouldExpand);
        tabsIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(),
                R.color.tab_page_indicator_background_color));
        tabsIndicator.setTextColor(ContextCompat.getColorStateList(getActivity(),
                R.color.tab_page_indicator_text_color));

        // The flavor name string chooses the font and selection style. Only an exact "QuaviTor"
        // match gets the bold, undecorated style.
        if (getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
            tabsIndicator.setTypeface(
                    FontManager.getInstance().getFont(getActivity(),
                            getString(R.string.font_nhg_display_75_bold)),
                    Typeface.NORMAL);
            tabsIndicator
                    .setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_large));
            tabsIndicator.setTypefaceForSelection(
                    FontManager.getInstance().getFont(getActivity(),
                            getString(R.string.font_nhg_display_75_bold)),
                    Typeface.BOLD);
            // Zero widths and zero padding drop the selection rectangle and dividers for this
            // flavor, which uses the bold font for both normal and selected tabs.
            tabsIndicator.setSelectionRectWidth(0);
            tabsIndicator.setDividerWidth(0);
            tabsIndicator.setSelectionPadding(0);
        } else {
            // Other flavors use the light font for both states, with non-zero sizes for the
            // selection rectangle, dividers and padding.
            tabsIndicator.setTypeface(FontManager.getInstance().getFont(getActivity(),
                    getString(R.string.font_oswald_light)),
                    Typeface.NORMAL);
            tabsIndicator.setTypefaceForSelection(
                    FontManager.getInstance().getFont(getActivity(),
                            getString(R.string.font_oswald_light)),
                    Typeface.BOLD);
            tabsIndicator.setTextSize(
                    getResources().getDimensionPixelSize(R.dimen.text_size_increasing_mid));
            tabsIndicator.setSelectionRectWidth(2.5f);
            tabsIndicator.setDividerWidth(0x2);
            tabsIndicator.setSelectionPadding(0x18);
        }

        // The pager must already hold its adapter here, since the strip is bound to that pager.
        tabsIndicator.setViewPager(viewPager);

        // A count of 0 hides the strip too, not only a single tab.
        if (tabsPagerAdapter.getCount() < 2) {
            // hide indicator if there's only 1 tab
            tabsIndicator.setVisibility(View.GONE);
        }

    }

    protected abstract TabsPagerAdapter.Tab[] getTabs();

    /**
     * Defaults to true. A subclass returns false to keep the layout's own size for the strip and
     * turn tab expansion off.
     */
    protected boolean getTabsShouldExpand() {
        return true;
    }
}
