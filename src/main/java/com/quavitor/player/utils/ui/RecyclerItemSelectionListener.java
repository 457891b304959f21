/*
 * Callback given the adapter and position of a row chosen by a click.
 */
package com.quavitor.player.utils.ui;

import androidx.recyclerview.widget.RecyclerView;

public interface RecyclerItemSelectionListener<ItemType> {

    void onItemSelected(
            AdvancedRecyclerViewAdapter<ItemType, ? extends RecyclerView.ViewHolder> adapter,
            int position);

}
