/*
 * Base for fragment pagers used with a page indicator: every page gets the same dot drawable as
 * its icon, while pages and count are left to subclasses.
 */
package com.quavitor.player.common.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavitor.player.R;
import com.viewpagerindicator.IconPagerAdapter;

public abstract class PageControlAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	
	public PageControlAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.page_indicator_dot;
	}
}
