/*
 * Dialog that lists an ordered map of item ids to labels from its arguments in a vertical
 * RecyclerView, with the preselected id highlighted. Tapping a row searches the activity's
 * fragment tree for the first resumed fragment implementing TitleBarPickerDialogListener, passes
 * it the row's id and dismisses. Tapping outside the rows only dismisses. Before the adapter is
 * attached, every row is bound and measured once, and the widest measurement becomes the width cap
 * for all rows.
 */
package com.quavitor.player.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.bundles.Args;
import com.quavitor.player.utils.ui.bundles.BundleArgument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TitleBarPickerDialog extends DialogFragment {

    private static final String TAG = TitleBarPickerDialog.class.getName();

    /**
     * Holds the id-to-label map; createFor stores it together with the selected id under Args.ID.
     */
    private static final BundleArgument<LinkedHashMap> ARG_ITEMS = new BundleArgument<>("KEY_ITEMS", LinkedHashMap.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tittle_bar_picker, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows have their own click listeners, so only taps on the root view outside the rows
        // reach this one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final RecyclerView recyclerView = ((RecyclerView) view.findViewById(R.id.titleBarPickerValues));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        final ListAdapter adapter = new ListAdapter(ARG_ITEMS.get(this), Args.ID.get(this));
        // Measure every item so all rows share the width of the widest one
        final RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(recyclerView, 0);
        int maxWidth = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(viewHolder, i);
            viewHolder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // For example, rows measuring 120, 180 and 90 pixels leave maxWidth at 180.
            maxWidth = Math.max(maxWidth, viewHolder.itemView.getMeasuredWidth());
        }
        adapter.setMaxWidth(maxWidth);
        // Attached only after the cap is set, so the real rows are bound with it.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removing any fragment with the same tag in the same transaction keeps repeated show
        // calls from stacking two dialogs.
        final FragmentTransaction transaction = manager.beginTransaction();
        final Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        // Added to the back stack so that Back pops the dialog.
        transaction.addToBackStack(null);
        show(transaction, tag);
    }

    private void onItemSelected(Serializable itemTag) {
        // Searches from the activity's support fragment manager, so the listener can sit anywhere
        // in the activity's fragment tree.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final TitleBarPickerDialogListener dialogListener = getTargetFragment(fragmentManager);
        if (dialogListener != null) {
            dialogListener.onItemSelected(itemTag);
        } else {
            Log.e(TAG, "Can't find target fragment");
        }
        // Dismisses whether or not a listener was found.
        dismiss();
    }

    // Depth-first search for the first resumed fragment that listens for picker selections
    private TitleBarPickerDialogListener getTargetFragment(FragmentManager fragmentManager) {
        final List<Fragment> fragments = fragmentManager.getFragments();
        TitleBarPickerDialogListener pickerDialogListener = null;
        for (Fragment fragment : fragments) {
            // A listener that is not resumed is skipped, and its children are searched instead;
            // the first match in list order wins.
            if (fragment instanceof TitleBarPickerDialogListener && fragment.isResumed()) {
                pickerDialogListener = ((TitleBarPickerDialogListener) fragment);
            } else {
                pickerDialogListener = getTargetFragment(fragment.getChildFragmentManager());
            }
            if (pickerDialogListener != null) {
                break;
            }
        }
        return pickerDialogListener;
    }

    public static TitleBarPickerDialog createFor(LinkedHashMap<Serializable, String> items, Serializable selectedItemID) {
        // A selected id missing from the keys, for example 7 with keys 3 and 5, throws before the
        // dialog is built.
        if (!items.containsKey(selectedItemID)) {
            throw new IllegalArgumentException("items collection doesn't contain item with selectedItemID");
        }
        TitleBarPickerDialog dialog = ARG_ITEMS.putTo(new TitleBarPickerDialog(), items);
        Args.ID.putTo(dialog, selectedItemID);
        return dialog;
    }


    public interface TitleBarPickerDialogListener {
        void onItemSelected(Serializable serializable);
    }

    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LinkedHashMap<Serializable, String> items;
        private final List<Serializable> itemsIDs;
        /**
         * Position of the selected id in key order; -1 if it is absent, so that no row is
         * selected.
         */
        private final int selectedItemIndex;
        /**
         * Integer.MAX_VALUE means no cap until setMaxWidth is called.
         */
        private int maxWidth = Integer.MAX_VALUE;

        ListAdapter(LinkedHashMap<Serializable, String> items, Serializable selectedID) {
            this.items = items;
            itemsIDs = new ArrayList<>(items.keySet());
            selectedItemIndex = itemsIDs.indexOf(selectedID);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_title_bar_picker, parent, false);
            // Anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(root) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final TextView itemView = ((TextView) holder.itemView);
            final Serializable id = getItemID(position);
            itemView.setText(items.get(id));
            // The tag holds the id of the row currently bound to this view, so the click reports
            // the right id after recycling.
            itemView.setTag(id);
            itemView.setSelected(selectedItemIndex == position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemSelected(((Serializable) v.getTag()));
                }
            });
            // The cap is reapplied on every bind, because recycled views can carry over older
            // values.
            itemView.setMaxWidth(maxWidth);
        }

        private Serializable getItemID(int position) {
            return itemsIDs.get(position);
        }

        @Override
        public int getItemCount() {
            // Same count as itemsIDs, since both come from the same map.
            return items.size();
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }
    }
}
