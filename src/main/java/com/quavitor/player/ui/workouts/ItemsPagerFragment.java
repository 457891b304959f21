/*
 * Shows rows from a content provider as pages of a ViewPager, with previous and next buttons and a
 * title label for the current page. onViewCreated binds the views, installs the subclass's cursor
 * pager adapter and starts a CursorLoader built from getUri and the overridable projection,
 * selection, argument and order hooks. When the cursor arrives it is swapped into the adapter, and
 * the pager moves to the remembered page, or else to the page given in the arguments. Swipes and
 * button taps both end in onPageSelected, which records the page and calls onItemSelected, a hook
 * subclasses may extend.
 */
package com.quavitor.player.ui.workouts;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.FragmentStatePagerCursorAdapter;
import com.quavitor.player.ui.STAPIFragment;

public abstract class ItemsPagerFragment extends STAPIFragment {

    /**
     * Read by onItemsLoaded for the first page to show, but only while no page has been selected
     * yet.
     */
    public static final String ARG_SELECTED_ITEM = "ARG_SELECTED_ITEM";

    /**
     * Id of the only loader this class starts; the callbacks ignore any other id.
     */
    private static final int LOADER_LOAD_ITEMS = 0;

    protected ViewPager pager;
    protected FragmentStatePagerCursorAdapter itemsPagerAdapter;
    protected TextView itemTitle;
    protected TextView itemSubTitle;
    protected View nextBtn;
    protected View prevBtn;
    protected ViewGroup headerViewContainer;
    protected ViewGroup footerViewContainer;

    /**
     * Index of the last selected page, -1 until one is selected. It lives as long as the fragment
     * instance, so a reload returns to this page instead of the one in the arguments.
     */
    private int selectedItem = -1;

    /**
     * Example: createArguments(3) makes the pager open on the fourth row once the cursor has
     * loaded.
     */
    public static Bundle createArguments(int selectedItem) {
        Bundle args = new Bundle();
        args.putInt(ARG_SELECTED_ITEM, selectedItem);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_pager_layout, container, false);
        return view;
    }

    /**
     * Works only after onViewCreated has bound the container, otherwise it throws
     * IllegalStateException. Each call adds another child and does not replace an earlier header.
     */
    protected void setHeaderView(View header) {
        if (headerViewContainer == null)
            throw new IllegalStateException("Can't add header view! Fragment layout has not been initialized yet");

        headerViewContainer.addView(header);
    }

    protected void setFooterView(View footer) {
        if (footerViewContainer == null)
            throw new IllegalStateException("Can't add footer view! Fragment layout has not been initialized yet");

        footerViewContainer.addView(footer);
    }

    /**
     * The adapter is set on the pager before loadPageItems runs, because onItemsLoaded swaps the
     * cursor into itemsPagerAdapter and onItemSelected reads its count.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerViewContainer = (ViewGroup) view.findViewById(R.id.header_container);
        footerViewContainer = (ViewGroup) view.findViewById(R.id.footer_container);
        itemTitle = (TextView) view.findViewById(R.id.page_title);
        itemSubTitle = (TextView) view.findViewById(R.id.page_subtitle);
        nextBtn = view.findViewById(R.id.next_button);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        prevBtn = view.findViewById(R.id.prev_button);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });
        pager = (ViewPager) view.findViewById(R.id.items_pager);
        itemsPagerAdapter = createItemsPagerAdapter();
        pager.setAdapter(itemsPagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recorded before the hook runs, so a later reload restores this page.
                selectedItem = position;
                onItemSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        loadPageItems();
    }

    /**
     * INVISIBLE keeps the buttons' space in the layout. Example: with 3 pages, position 2 shows
     * only the previous button; with 1 page both are hidden. A null title leaves the previous
     * text, and the subtitle is not touched here.
     */
    protected void onItemSelected(int pos) {
        boolean isFirst = (pos == 0);
        boolean isLast = (pos == itemsPagerAdapter.getCount() - 1);

        prevBtn.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
        nextBtn.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);

        CharSequence pageTitle = itemsPagerAdapter.getPageTitle(pos);
        if (pageTitle != null) {
            itemTitle.setText(pageTitle.toString().toUpperCase());
        }
    }

    /**
     * The bounds check makes the button do nothing on the first page; setCurrentItem then reaches
     * onPageSelected, which updates the state.
     */
    private void previous() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    /**
     * Stops at the last page; with 5 pages, moving from index 4 is ignored.
     */
    private void next() {
        if (pager.getCurrentItem() < itemsPagerAdapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    /**
     * restartLoader drops any earlier load and queries again with the hooks' current values, so
     * subclasses can call this after changing their selection.
     */
    protected void loadPageItems() {
        getLoaderManager().restartLoader(LOADER_LOAD_ITEMS, null, loaderCallbacks);
    }

    /**
     * An empty cursor is still swapped in, but the pager position, buttons and title are left as
     * they were.
     */
    protected void onItemsLoaded(Cursor data) {
        itemsPagerAdapter.swapCursor(data);

        if (data.getCount() > 0) {

            // getInt returns 0 when the key is missing, so arguments without it start on the first
            // page.
            if(selectedItem < 0)
                selectedItem = getArguments() != null ? getArguments().getInt(ARG_SELECTED_ITEM) : 0;

            pager.setCurrentItem(selectedItem);
            // Called directly as well, so the buttons and title are refreshed even when the pager
            // is already on that page.
            onItemSelected(selectedItem);
        }
    }

//  Content provider methods

    protected abstract FragmentStatePagerCursorAdapter createItemsPagerAdapter();

    protected abstract Uri getUri();

    /**
     * Returning null from these hooks gives all columns, all rows and the provider's default
     * order.
     */
    protected String[] getProjection() {
        return null;
    }

    protected String getSelection() {
        return null;
    }

    protected String[] getSelectionArgs() {
        return null;
    }

    protected String getOrder() {
        return null;
    }


    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;

            if (id == LOADER_LOAD_ITEMS) {
                loader = new CursorLoader(getActivity(), getUri(), getProjection(), getSelection(), getSelectionArgs(), getOrder());
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (loader.getId() == LOADER_LOAD_ITEMS) {
                onItemsLoaded(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Drops the adapter's reference to the cursor the loader is about to release.
            itemsPagerAdapter.swapCursor(null);
        }
    };

    /**
     * This fragment makes no API calls of its own, so both callbacks do nothing.
     */
    @Override
    public void onAPICallSucceeded(int requestId, Bundle params, Bundle result) {}

    @Override
    public void onAPICallFailed(int requestId, String error, Bundle params) {}
}
