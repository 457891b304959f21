/*
 * Presents string values from an array resource as a top-anchored, transparent, full-screen dialog
 * and reports the tapped value to a listener. newInstance stores the current value and the array
 * resource id in the arguments. onCreateDialog styles the window and sets a flag that
 * onViewCreated reads to size a spacer to the activity toolbar, and setRecyclerAdapter then binds
 * the values. A tapped row calls onValueSelected and then dismiss. Each dismiss call first calls
 * onPopUpDismissed, so setSelectionCallback must be called before the dialog can close this way.
 */
package com.quavitor.player.statistics.leaderboard;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;

public class FilterValuesDialog extends DialogFragment {

    private FilterDialogActionListener actionListener;
    /**
     * Set only when onCreateDialog runs, which happens before onViewCreated; when the fragment is
     * not shown as a dialog the toolbar spacer is left untouched.
     */
    private boolean isCreatedWithCustomDialogParams = false;

    public FilterValuesDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.LeaderboardSortDialog);
    }

    private enum FilterDialogKey {
        KEY_SELECTED_SORT_VALUE("KEY_SELECTED_SORT_VALUE"),
        KEY_CONTENT_VALUES("KEY_CONTENT_VALUES");

        private String key;

        FilterDialogKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

    /**
     * selectedSortValuePosition is stored as a string and later compared with each item's text by
     * equals, so it must be the value text itself; contentValues is a string-array resource id.
     */
    public static FilterValuesDialog newInstance(String selectedSortValuePosition, int contentValues) {
        Bundle args = new Bundle();
        args.putInt(FilterDialogKey.KEY_CONTENT_VALUES.getKey(), contentValues);
        args.putString(FilterDialogKey.KEY_SELECTED_SORT_VALUE.getKey(), selectedSortValuePosition);
        FilterValuesDialog fragment = new FilterValuesDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectionCallback(FilterDialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Top gravity, a transparent background and a MATCH_PARENT size let the dialog cover the
        // screen from the top, with the root view as a tappable backdrop.
        windowParams.gravity = Gravity.TOP;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setAttributes(windowParams);
        isCreatedWithCustomDialogParams = true;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.leaderboad_values_dialog_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping the root outside the list rows dismisses the dialog, which also notifies the
        // listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (isCreatedWithCustomDialogParams) {
            setHeightIntoActionBarSubstitute(view);
        }

        RecyclerView recyclerView = view.findViewById(R.id.leaderboard_values_dialog_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        setRecyclerAdapter(recyclerView);
    }

    private void setHeightIntoActionBarSubstitute(View view) {
        FrameLayout actionBarSubstitute = view.findViewById(R.id.actionBarSubstitute);
        actionBarSubstitute.setVisibility(View.VISIBLE);

        // The spacer copies the current height of the activity toolbar: the activity must contain
        // R.id.toolbar, and a toolbar not yet measured gives height 0. The spacer's parent must be
        // a LinearLayout to accept these layout params.
        View toolbar = getActivity().findViewById(R.id.toolbar);
        int toolbarHeight = toolbar.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
        actionBarSubstitute.setLayoutParams(layoutParams);
    }

    private void setRecyclerAdapter(RecyclerView recyclerView) {
        Bundle args = getArguments();
        if (args != null) {
            // A missing selected value defaults to an empty string, and a missing array id falls
            // back to leaderboard_sort_values; without arguments no adapter is set and the list
            // stays empty.
            String selectedSortValuePosition = args.getString(FilterDialogKey.KEY_SELECTED_SORT_VALUE.getKey(), "");
            int sortValuesId = args.getInt(FilterDialogKey.KEY_CONTENT_VALUES.getKey(), R.array.leaderboard_sort_values);
            String[] leaderboardValues = getResources().getStringArray(sortValuesId);
            recyclerView.setAdapter(new LeaderboardValuesDialogRecyclerAdapter(selectedSortValuePosition, leaderboardValues));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any fragment already under this tag is removed in the same transaction that shows the
        // new one, so the dialogs are replaced rather than stacked; the back-stack entry lets Back
        // pop the dialog.
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment prev = manager.findFragmentByTag(tag);
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        show(transaction, tag);
    }

    @Override
    public void dismiss() {
        // The listener is notified before the dialog is removed; a listener that was never set
        // throws here.
        actionListener.onPopUpDismissed();
        super.dismiss();
    }

    public interface FilterDialogActionListener {
        void onValueSelected(String v);

        void onPopUpDismissed();
    }

    private class LeaderboardValuesDialogRecyclerAdapter extends RecyclerView.Adapter<LeaderboardValuesDialogRecyclerAdapter.ValuesViewHolder> {

        private String[] leaderboardValues;
        private String selectedValue;

        LeaderboardValuesDialogRecyclerAdapter(String selectedValue, String[] leaderboardValues) {
            this.selectedValue = selectedValue;
            this.leaderboardValues = leaderboardValues;
        }

        @NonNull
        @Override
        public ValuesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_values_dialog_item_view, parent, false);
            return new ValuesViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull ValuesViewHolder holder, int position) {
            String sortValue = leaderboardValues[position];
            TextView titleView = holder.getTitleView();
            titleView.setText(sortValue);
            // A row is marked selected when its text equals the stored value, so duplicate texts
            // would all be marked.
            titleView.setSelected(sortValue.equals(selectedValue));
            // The position is kept in the tag and read back on click, so the handler uses the
            // index bound at that time.
            titleView.setTag(position);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    String sortValue = leaderboardValues[position];
                    actionListener.onValueSelected(sortValue);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null array counts as zero rows.
            return (leaderboardValues == null) ? 0 : leaderboardValues.length;
        }

        class ValuesViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            private ValuesViewHolder(@NonNull TextView itemView) {
                super(itemView);
                titleView = itemView;
            }

            private TextView getTitleView() {
                return titleView;
            }
        }
    }
}
