/*
 * Shows a list of compare values with exactly one selected, drawn in the black font with its
 * underline visible. Tapping a value scrolls parentRecycler to that position, moves the selection
 * and re-binds the old and new rows. The listener is called from onBindViewHolder, not from the
 * click handler, so it fires whenever the selected row is bound, including the first display of
 * position 0.
 */
package com.quavitor.player.statistics.compare;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;

public class CompareRecyclerAdapter extends RecyclerView.Adapter<CompareRecyclerAdapter.CompareValuesViewHolder> {

    private Typeface avenirBlack;
    private Typeface avenirRoman;

    private RecyclerView parentRecycler;
    private String[] compareValues;
    private CompareListener compareListener;
    /**
     * Starts at 0, so the first value is selected before any tap.
     */
    private Integer selectedPosition = 0;

    CompareRecyclerAdapter(
            Context context,
            CompareListener compareListener,
            String[] compareValues,
            RecyclerView parentRecycler
    ) {
        this.compareValues = compareValues;
        this.parentRecycler = parentRecycler;
        this.compareListener = compareListener;

        avenirBlack = ResourcesCompat.getFont(context, R.font.avenir_black);
        avenirRoman = ResourcesCompat.getFont(context, R.font.avenir_roman);
    }

    @NonNull
    @Override
    public CompareValuesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.fragment_statistic_compare_item_view, null);

        return new CompareValuesViewHolder(view);
    }

    static class CompareValuesViewHolder extends RecyclerView.ViewHolder {

        private View compareUnderline;
        private TextView compareValue;

        CompareValuesViewHolder(View itemView) {
            super(itemView);
            compareUnderline = itemView.findViewById(R.id.statistics_compare_underline);
            compareValue = itemView.findViewById(R.id.compare_value);
        }

        View getCompareUnderline() {
            return compareUnderline;
        }

        TextView getCompareValue() {
            return compareValue;
        }
    }

    @Override
    public void onBindViewHolder(
            @NonNull CompareValuesViewHolder holder,
            final int position) {

        final String value = compareValues[position];

        TextView compareValue = holder.getCompareValue();
        compareValue.setText(value);
        // The tag holds the position at bind time; the click handler reads it back to know which
        // value was tapped.
        compareValue.setTag(position);
        compareValue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer value = (Integer) v.getTag();
                parentRecycler.scrollToPosition(value);
                selectValue(value);
            }
        });

        // The boxed selectedPosition is unboxed for this comparison, so it compares numbers rather
        // than object identity.
        boolean isSelected = selectedPosition == position;
        compareValue.setSelected(isSelected);
        compareValue.setTypeface(isSelected ? avenirBlack : avenirRoman);
        holder.getCompareUnderline().setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // Because this runs during binding, the listener is called again each time the selected
        // row is re-bound or scrolled back into view, not only on a tap.
        if (isSelected) {
            compareListener.onSortItemWasPressed(value);
        }
    }

    private void selectValue(Integer value) {
        // Both the previous and the new position are refreshed so the old row loses its highlight
        // and the new one gains it.
        int lastIndex = selectedPosition;
        selectedPosition = value;
        notifyItemChanged(lastIndex);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows instead of a NullPointerException.
        return compareValues == null ? 0 : compareValues.length;
    }

    interface CompareListener {
        void onSortItemWasPressed(String value);
    }
}
