/*
 * Supplies pager pages by asking a list of PreConfiguredFragmentFactory objects for a new fragment
 * at each position. Titles come from the statistic_tabs string array by index. updateFragments
 * swaps the list, and because getItemPosition reports every page as gone, the pager rebuilds each
 * page from the new factories.
 */
package com.quavitor.player.statistics;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quavitor.player.R;
import com.quavitor.player.utils.ui.PreConfiguredFragmentFactory;

import java.util.List;

public class StatisticsPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<PreConfiguredFragmentFactory> fragmentFactories;

    StatisticsPagerFragmentAdapter(Context context, FragmentManager fm, List<PreConfiguredFragmentFactory> fragmentFactories) {
        super(fm);
        this.context = context;
        this.fragmentFactories = fragmentFactories;
    }

    void updateFragments(List<PreConfiguredFragmentFactory> fragmentFactories) {
        this.fragmentFactories = fragmentFactories;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created from the factory each time the pager asks for this position.
        return fragmentFactories.get(position).createInstance(context);
    }

    @Override
    public int getCount() {
        // A null factory list yields zero pages, so getItem is never asked for a position.
        return fragmentFactories != null ? fragmentFactories.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched by position only, so the string array needs at least as many entries
        // as there are factories, or indexing throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.statistic_tabs)[position];
    }

    /**
     * MUST override this to have fragments refreshed correctly when notifyDataSetChanged() is called
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
