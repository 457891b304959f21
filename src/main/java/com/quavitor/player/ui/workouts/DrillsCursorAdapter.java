/*
 * Binds drill definition rows to list items with two layouts: rows whose IS_ALLOWED is 0 use the
 * locked layout with a lock icon before the uppercased name, and all other rows use the normal
 * layout. Column indices are cached when a cursor is swapped in, and getItemViewType, newView,
 * bindView and getDrillId all read them, so the indices must come from the current cursor.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;

public class DrillsCursorAdapter extends CursorAdapter {
    /**
     * Type values must stay between 0 and getViewTypeCount() - 1 for ListView recycling.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_LOCKED = 1;

    private int idColumnIndex;
    private int nameColumnIndex;
    private int descColumnIndex;
    private int isAllowedColumnIndex;

    public DrillsCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The indices are refreshed before super.swapCursor notifies the list, so rebinding uses
        // the new cursor's columns; a null cursor keeps the old indices but leaves no items.
        if (newCursor != null) {
            idColumnIndex = newCursor.getColumnIndex("SYSTEM_ID");
            nameColumnIndex = newCursor.getColumnIndex("NAME");
            descColumnIndex = newCursor.getColumnIndex("DESCRIPTION");
            isAllowedColumnIndex = newCursor.getColumnIndex("IS_ALLOWED");
        }
        return super.swapCursor(newCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = null;
        // getItemViewType moves the cursor through getItem, but only to the position it already
        // holds.
        int type = getItemViewType(cursor.getPosition());
        switch (type) {
            case TYPE_NORMAL:
                convertView = inflater.inflate(R.layout.list_item_normal, parent, false);
                break;
            case TYPE_LOCKED:
                convertView = inflater.inflate(R.layout.list_item_locked, parent, false);
                break;
        }

        if (convertView != null) {
            // The holder is created once per inflated row and reused by every bindView for that
            // row.
            convertView.setTag(new DrillsViewHolder(convertView));
        }

        return convertView;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DrillsViewHolder holder = (DrillsViewHolder) view.getTag();

        String name = cursor.getString(nameColumnIndex).toUpperCase();
        String desc = cursor.getString(descColumnIndex);

        int type = getItemViewType(cursor.getPosition());

        switch (type) {
            case TYPE_NORMAL:
                holder.nameTextView.setText(name);
                break;

            case TYPE_LOCKED:
                holder.nameTextView.setText(getLockedSpannableString(name));
                break;
        }

        holder.descriptionTextView.setText(desc);
    }

    private Spannable getLockedSpannableString(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Two spaces: the image span over 0..1 replaces the first with the lock drawable, and the
        // second separates the icon from the name, so FREE THROWS renders as the icon, a space,
        // then FREE THROWS.
        sb.append("  ");
        sb.setSpan(new ImageSpan(mContext, R.drawable.lock, ImageSpan.ALIGN_BASELINE),
            0,
            1,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        sb.append(text);
        return sb;
    }

    /**
     * Returns the row's SYSTEM_ID, or null when getItem finds no row at that position.
     */
    public String getDrillId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        String drillDefinitionID = null;
        if (cursor != null) {
            drillDefinitionID = cursor.getString(idColumnIndex);
        }
        return drillDefinitionID;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            int isAllowed = cursor.getInt(isAllowedColumnIndex);
            return isAllowed == 0 ? TYPE_LOCKED : TYPE_NORMAL;
        }

        // -1 is returned when there is no row; it matches neither case in newView.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class DrillsViewHolder {
        private TextView nameTextView;
        private TextView descriptionTextView;

        public DrillsViewHolder(View view) {
            descriptionTextView = view.findViewById(R.id.item_desc);
            nameTextView = view.findViewById(R.id.name);
        }
    }

}
