/*
 * Helpers for layouts whose list is a RecyclerView with id contentRecycler. Every method finds it
 * by that id, from a fragment's root view or from a given parent view, and then sets it up,
 * attaches an adapter or redraws all of its items.
 */
package com.quavitor.player.utils.ui;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;

/**
 * helper for a fragment using reyclerview internally
 */
public class RecyclerBasedFragmentHelper {

    /**
     * Both the fragment's view and the recycler's adapter are dereferenced, so call this only
     * after the view exists and an adapter is set.
     */
    public static void refresh(Fragment fragment) {
        getRecycler(fragment).getAdapter().notifyDataSetChanged();
    }

    public static RecyclerView setupRecycler(View parent) {
        Context context = parent.getContext();
        RecyclerView contentRecycler = getRecycler(parent);

        // Setup RecyclerView with a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // LinearLayoutManager built from just a context lays items out vertically, so the divider
        // made below from its orientation separates rows.
        contentRecycler.setLayoutManager(layoutManager);

        // divider between items
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(context,
                        layoutManager.getOrientation());
        // Replaces the decoration's default divider with the border_line_secondary_color drawable.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.border_line_secondary_color));
        contentRecycler.addItemDecoration(dividerItemDecoration);

        return contentRecycler;
    }

    public static RecyclerView getRecycler(Fragment fragment) {
        return getRecycler(fragment.getView());
    }

    public static RecyclerView getRecycler(View parent) {
        return (RecyclerView) parent.findViewById(R.id.contentRecycler);
    }

    public static void setAdapter(View recyclerBasedLayout, RecyclerView.Adapter adapter) {
        getRecycler(recyclerBasedLayout).setAdapter(adapter);
    }
}
