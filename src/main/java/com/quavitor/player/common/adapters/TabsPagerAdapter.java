/*
 * Pager adapter over a fixed array of tabs, each naming a fragment class, a title, a tag and
 * optional arguments. Page changes are batched into one FragmentTransaction opened lazily by
 * instantiateItem or destroyItem and committed in finishUpdate, so those calls must come between
 * the pager's startUpdate and finishUpdate. Fragments are found again by tab tag and re-attached
 * rather than recreated, and pages leaving the window are detached rather than removed.
 * setPrimaryItem keeps the menu and user-visible hint switched on for the current page only.
 */
package com.quavitor.player.common.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public class TabsPagerAdapter extends PagerAdapter {
	public static class Tab {
		private CharSequence title;
		/**
		 * Instantiated by name in getItem, so the class needs a public no-argument constructor.
		 */
		private Class fragmentClass;
		/**
		 * Used to find this tab's fragment in the FragmentManager, so each tab needs its own tag.
		 */
		private String tag;
        private Bundle args;

		public Tab(CharSequence title, Class fragmentClass, String tag) {
			super();
			this.title = title;
			this.fragmentClass = fragmentClass;
			this.tag = tag;
		}

        public Tab(CharSequence title, Class fragmentClass, String tag, Bundle args) {
            super();
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.tag = tag;
        }

		public CharSequence getTitle() {
			return title;
		}

		public Class getFragmentClass() {
			return fragmentClass;
		}

        public Bundle getArgs() {
            return args;
        }

		public void setTitle(CharSequence title) {
			this.title = title;
		}
	}
	
	private final FragmentManager fragmentManager;
	private Context context;
	private Tab[] tabs;
	/**
	 * Pending changes for the current update pass; null outside a pass and reset after each
	 * commit.
	 */
	private FragmentTransaction curTransaction = null;
	private Fragment currentPrimaryItem = null;
	
	public TabsPagerAdapter(Context context, FragmentManager fm, Tab[] tabs) {
		fragmentManager = fm;
		this.context = context;
		this.tabs = tabs;
	}
	
	@Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        final String fragmentTag = tabs[position].tag;

        // Do we already have this fragment?
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        // A fragment already held under this tag, such as one detached by destroyItem, is
        // re-attached rather than rebuilt, keeping its state.
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, fragmentTag);
        }
        // Pages created off screen start with menu and visibility hint off; setPrimaryItem turns
        // them on once the page is selected.
        if (fragment != currentPrimaryItem) {
        	fragment.setMenuVisibility(false);
        	fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.detach((Fragment)object);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    	Fragment fragment = (Fragment)object;
    	if (fragment != currentPrimaryItem) {
    		if (currentPrimaryItem != null) {
    			currentPrimaryItem.setMenuVisibility(false);
    			currentPrimaryItem.setUserVisibleHint(false);
    		}
            if (fragment != null) {
            	fragment.setMenuVisibility(true);
            	fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Allowing state loss keeps a commit after the host's state is saved from throwing;
            // executing pending transactions at once runs the attach, add and detach steps before
            // this call returns.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    public Fragment getItem(int position) {
        Tab tab = tabs[position];
        Fragment fragment = Fragment.instantiate(context, tab.getFragmentClass().getName(), tab.getArgs());
        return fragment;
    }
    
    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position].getTitle();
    }
    
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
