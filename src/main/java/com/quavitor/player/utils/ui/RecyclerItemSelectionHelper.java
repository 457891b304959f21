/*
 * Tracks one selected row in an AdvancedRecyclerViewAdapter list. When the adapter binds a holder
 * it calls updateSelectionState, which stores the position in the item view's tag, attaches a
 * shared click listener and marks the view selected or not. A click reads the tag back, moves the
 * selection, asks the adapter to rebind the old and new rows, then tells the listener.
 */
package com.quavitor.player.utils.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.utils.ViewChildIterator;

public class RecyclerItemSelectionHelper {

    private final AdvancedRecyclerViewAdapter adapter;
    private final RecyclerItemSelectionListener itemClickListener;

    /**
     * Starts at 0, so the first row counts as selected before any click.
     */
    private int selectedPosition;

    private final View.OnClickListener selectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();

            updateSelectedPositionAndNotifyAdapter(position);

            //notify listener
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(adapter, position);
            }
        }
    };

    private final ViewChildIterator.Handler selectionSetHandler = new ViewChildIterator.Handler() {
        @Override
        public void onNextChild(View view) {
            view.setSelected(true);
        }
    };

    private final ViewChildIterator.Handler selectionReSetHandler = new ViewChildIterator.Handler() {
        @Override
        public void onNextChild(View view) {
            view.setSelected(false);
        }
    };


    public RecyclerItemSelectionHelper(@NonNull AdvancedRecyclerViewAdapter adapter,
                                       RecyclerItemSelectionListener itemClickListener) {
        this.adapter = adapter;
        this.itemClickListener = itemClickListener;
    }

    public void updateSelectedPositionAndNotifyAdapter(int newPosition) {
        int previousSelectedPosition = selectedPosition;

        // Example: moving from 2 to 5 rebinds rows 2 and 5; choosing 2 again rebinds nothing,
        // though a click still notifies the listener.
        if (newPosition != previousSelectedPosition) {
            selectedPosition = newPosition;
            adapter.notifyItemChanged(previousSelectedPosition);
            adapter.notifyItemChanged(selectedPosition);
        }
    }

    public void updateSelectionState(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(selectionClickListener);

        //change UI based on position
        ViewChildIterator.Handler selectionHandler;
        if (position == selectedPosition) {
            selectionHandler = selectionSetHandler;
        } else {
            selectionHandler = selectionReSetHandler;
        }
        ViewChildIterator.iterate(holder.itemView, selectionHandler);
    }

}
