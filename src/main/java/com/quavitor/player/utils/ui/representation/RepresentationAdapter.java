/*
 * Unlike the mixed adapter, every row has the default view type, so all holders come from the one
 * factory and any holder can be rebound to any position.
 */
package com.quavitor.player.utils.ui.representation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows a list of data items of one type, each in a row made by the one factory.
 */
public class RepresentationAdapter<T> extends RecyclerView.Adapter<Representation<T>> {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; getItemCount reads its size on every call.
     */
    private final List<T> data;
    private final RepresentationFactory<T> factory;

    private RepresentationAdapter(Context context, List<T> data, RepresentationFactory<T> factory) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.factory = factory;
    }

    public static <T> RepresentationAdapter<T> create(Context context, List<T> data, RepresentationFactory<T> factory) {
        return new RepresentationAdapter<>(context, data, factory);
    }

    @Override
    public Representation<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.createRepresentation(inflater, parent);
    }

    @Override
    public void onBindViewHolder(Representation<T> holder, int position) {
        holder.display(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
