/*
 * RecyclerView adapter that also gives the item held at a position.
 */
package com.quavitor.player.utils.ui;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AdvancedRecyclerViewAdapter<ItemType, HolderType extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<HolderType> {

    public abstract ItemType getItemAt(int position);

}
