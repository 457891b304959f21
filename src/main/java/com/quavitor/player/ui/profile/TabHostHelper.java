/*
 * Builds and queries a FragmentTabHost found under android.R.id.tabhost in a fragment's or
 * activity's view. A setup overload binds the host to the matching fragment manager and the
 * tabcontent container, then inflates one indicator view per TabSpec and registers it with the
 * spec's fragment class and arguments. Each spec's tag serves as both the tab id and the indicator
 * view's tag, so label lookup, tab switching and current-fragment lookup all work through that
 * string. AdvancedTabChangedListener adds the previous tab id to each change callback.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import com.quavitor.player.R;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class TabHostHelper {

	/**
	 * Holds the data for one tab. The tag must be unique within a host, because it identifies both
	 * the tab and its indicator view.
	 */
	public static class TabSpec {

		private final int indicatorLayoutResID;
		private final int iconResID;
		private final int labelResID;
		private final Class<? extends Fragment> fragmentClass;
		private final Bundle args;
		private final String tag;

		public TabSpec(int indicatorLayoutResID, int iconResID, int labelResID, Class<? extends Fragment> fragmentClass) {
			// Passes no arguments and derives the tag from the fragment class, which is the same
			// tag switchToTab computes; tabs built with the longer constructor and a custom tag
			// cannot be reached through switchToTab.
			this(indicatorLayoutResID, iconResID, labelResID, fragmentClass, null, FragmentSwitchHelper.getFragmentTag(fragmentClass));
		}

		public TabSpec(int indicatorLayoutResID, int iconResID, int labelResID, Class<? extends Fragment> fragmentClass, Bundle args,
				String tag) {
			this.indicatorLayoutResID = indicatorLayoutResID;
			this.iconResID = iconResID;
			this.labelResID = labelResID;
			this.fragmentClass = fragmentClass;
			this.args = args;
			this.tag = tag;
		}

	}

	public static FragmentTabHost getTabHost(Fragment listBaseFragment) {
		return ViewUtils.getView(listBaseFragment, android.R.id.tabhost);
	}

	public static FragmentTabHost getTabHost(FragmentActivity activity) {
		return ViewUtils.getView(activity, android.R.id.tabhost);
	}

	/**
	 * The host must be bound to a fragment manager and container before tabs are added, so setup
	 * runs before addTabs.
	 */
	public static FragmentTabHost setup(Fragment fragment, TabSpec[] tabSpecs) {
		FragmentTabHost tabHost = getTabHost(fragment);
		setup(tabHost, fragment.getChildFragmentManager());
		addTabs(tabHost, tabSpecs);
		return tabHost;
	}

	public static FragmentTabHost setup(FragmentActivity activity, TabSpec[] tabSpecs) {
		FragmentTabHost tabHost = ViewUtils.getView(activity, android.R.id.tabhost);
		setup(tabHost, activity.getSupportFragmentManager());
		addTabs(tabHost, tabSpecs);
		return tabHost;
	}

	private static void setup(FragmentTabHost tabHost, FragmentManager fragmentManager) {
		// Tab fragments are placed into the view with id android.R.id.tabcontent inside the host's
		// layout.
		tabHost.setup(tabHost.getContext(), fragmentManager, android.R.id.tabcontent);
	}

	private static void addTabs(FragmentTabHost tabHost, TabSpec[] tabSpecs) {
		// Requires at least one spec; an empty array throws ArrayIndexOutOfBoundsException here.
		// With a single spec, that spec is both first and last.
		TabSpec leftTabIndicator = tabSpecs[0];
		TabSpec rightTabIndicator = tabSpecs[tabSpecs.length - 1];
		for (TabSpec tabSpec : tabSpecs) {
			addTab(tabHost, tabSpec, tabSpec == leftTabIndicator, tabSpec == rightTabIndicator);
		}
	}

	private static void addTab(final FragmentTabHost tabHost, final TabSpec tabSpec, boolean isFirst, boolean isLast) {
		addTab(tabHost, createTabIndicatorView(tabHost, tabSpec, isFirst, isLast), tabSpec);
	}

	private static View createTabIndicatorView(FragmentTabHost tabHost, final TabSpec tabSpec, boolean isFirst, boolean isLast) {
		LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
		// Inflates against the tab widget for layout params without attaching; the host attaches
		// the view when the tab is added.
		View tabIndicator = inflater.inflate(tabSpec.indicatorLayoutResID, tabHost.getTabWidget(), false);
		// A zero label id leaves the layout's own text unchanged, while the icon is always set.
		if (tabSpec.labelResID!=0){
			ViewUtils.setText(tabIndicator, R.id.tab_indicator_text, tabSpec.labelResID);
		}
		ViewUtils.setImageResource(tabIndicator, R.id.tab_indicator_image, tabSpec.iconResID);
		// INVISIBLE keeps the separator's space. With three tabs, the first hides its left
		// separator, the last hides its right one, and the middle tab shows both.
		tabIndicator.findViewById(R.id.tabs_indicator_left_separator).setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
		tabIndicator.findViewById(R.id.tabs_indicator_right_separator).setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
		return tabIndicator;
	}

	private static void addTab(FragmentTabHost tabHost, View tabIndicator, final TabSpec tabSpec) {
		android.widget.TabHost.TabSpec tabSpecView = tabHost.newTabSpec(tabSpec.tag);
		// Tagging the indicator lets getTabIndicator find it again with findViewWithTag.
		tabIndicator.setTag(tabSpec.tag);
		tabSpecView.setIndicator(tabIndicator);
		tabHost.addTab(tabSpecView, tabSpec.fragmentClass, tabSpec.args);
	}

	private static View getTabIndicator(FragmentTabHost tabHost, String tag) {
		return tabHost.getTabWidget().findViewWithTag(tag);
	}

	public static TextView getTabLabel(FragmentTabHost tabHost, String tag) {
		// Dereferences the lookup directly, so the tag must belong to a tab that was already
		// added.
		return (TextView) getTabIndicator(tabHost, tag).findViewById(R.id.tab_indicator_text);
	}

	public static void switchToTab(FragmentTabHost tabHost, Class<? extends Fragment> fragmentClass) {
		tabHost.setCurrentTabByTag(FragmentSwitchHelper.getFragmentTag(fragmentClass));
	}

	public static Fragment getCurrentTabFragment(FragmentActivity activity) {
		return getCurrentTabFragment(getTabHost(activity), activity.getSupportFragmentManager());
	}

	public static Fragment getCurrentTabFragment(FragmentTabHost tabHost, FragmentManager fragmentManager) {
		// Returns null if that manager holds no fragment under the current tab tag, for example
		// when it is not the manager given to setup.
		return fragmentManager.findFragmentByTag(tabHost.getCurrentTabTag());
	}

	/**
	 * Remembers the last tab id so subclasses get both the new and the previous id. It does not
	 * register itself with the host.
	 */
	public static abstract class AdvancedTabChangedListener implements TabHost.OnTabChangeListener {

		private FragmentTabHost tabHost;
		private String previousTabTag;

		public AdvancedTabChangedListener(FragmentTabHost tabHost) {
			this.tabHost = tabHost;
			// Fires once during construction with the current tab and a null previous id. Because
			// this runs in the superclass constructor, subclass field initializers have not run
			// yet.
			onTabChanged(tabHost.getCurrentTabTag());
		}

		@Override
		public void onTabChanged(String tabId) {
			onTabChanged(tabHost, tabId, previousTabTag);
			// Updated only after the callback, so the callback still sees the old value.
			previousTabTag = tabId;
		}

		protected abstract void onTabChanged(FragmentTabHost tabHost, String tabId, String previousTabId);

	}

}
