/*
 * Each row is a pair of a data item and the factory that builds its row, assembled by
 * DataSetBuilder or the static create methods. getItemViewType maps a row to the index of the
 * first row with the same factory, onCreateViewHolder looks that factory up again by the index,
 * and onBindViewHolder hands the row's data to the holder's display. Self-representing items each
 * get a factory of their own, so each has its own view type.
 */
package com.quavitor.player.utils.ui.recycler.representation;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a list of data items, each with the factory that makes its row. Rows made by the same
 * factory share a view type.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RepresentationAdapter extends RecyclerView.Adapter<Representation> {

    private final LayoutInflater inflater;
    // Held by reference, not copied.
    private final List<Pair<Object, RepresentationFactory>> items;

    public RepresentationAdapter(Context context, List<Pair<Object, RepresentationFactory>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public static RepresentationAdapter create(Context context, List<? extends SelfRepresentingItem> items) {
        return new RepresentationAdapter(context, DataSetBuilder.getItems(items));
    }

    public static <T> RepresentationAdapter create(Context context, List<T> data, RepresentationFactory<T> factory) {
        DataSetBuilder builder = new DataSetBuilder();
        builder.addAll(data, factory);
        return builder.createAdapter(context);
    }

    /**
     * The view type is the position of the first row made by the same factory.
     */
    @Override
    public int getItemViewType(int position) {
        // Factories compare by identity, and the scan always stops at or before position because
        // that row matches itself. Example: factories A, B, A, C give view types 0, 1, 0, 3. The
        // cost grows with the position.
        RepresentationFactory factory = items.get(position).second;
        int viewType = 0;
        while (items.get(viewType).second != factory) {
            viewType++;
        }
        return viewType;
    }

    @Override
    public Representation onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is an index whose pair holds the wanted factory, so that factory builds the
        // holder; the data at that index is not used here.
        return items.get(viewType).second.createRepresentation(inflater, parent);
    }

    @Override
    public void onBindViewHolder(Representation holder, int position) {
        // Raw call: the data goes in as Object unchecked, so each pair's data must be of the type
        // its factory's rows display.
        holder.display(items.get(position).first);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Collects data items with their factories, in the order added.
     */
    public static class DataSetBuilder {

        private final List<Pair<Object, RepresentationFactory>> items = new ArrayList<>();

        public static List<Pair<Object, RepresentationFactory>> getItems(SelfRepresentingItem[] selfRepresentingItems) {
            return getItems(Arrays.asList(selfRepresentingItems));
        }

        public static List<Pair<Object, RepresentationFactory>> getItems(List<? extends SelfRepresentingItem> selfRepresentingItems) {
            DataSetBuilder builder = new DataSetBuilder();
            for (SelfRepresentingItem item : selfRepresentingItems) {
                builder.add(item);
            }
            // Returns the builder's own list, which the adapter then holds directly.
            return builder.items;
        }

        public <T> void addAll(List<T> data, RepresentationFactory<T> factory) {
            for (T item : data) {
                items.add(new Pair<Object, RepresentationFactory>(item, factory));
            }
        }

        /**
         * The item gets a factory of its own that inflates its layout and lets it bind itself.
         */
        public void add(final SelfRepresentingItem item) {
            // A new factory per item means no two self-representing items share a view type, so a
            // holder is only ever reused for the item whose layout it inflated.
            items.add(new Pair<Object, RepresentationFactory>(item, new RepresentationFactory<SelfRepresentingItem>() {
                @Override
                protected Representation<SelfRepresentingItem> createRepresentation(LayoutInflater inflater, ViewGroup parent) {
                    return new Representation<SelfRepresentingItem>(item.getLayoutResID(), inflater, parent) {
                        @Override
                        protected void display(SelfRepresentingItem data) {
                            // data is the item at the bound position, which for this factory is
                            // always the captured item.
                            data.updateView(itemView);
                        }
                    };
                }
            }));
        }

        public RepresentationAdapter createAdapter(Context context) {
            return new RepresentationAdapter(context, items);
        }
    }
}
