/*
 * List adapter that shows users from a cursor, with the username as the row title, first and last
 * name as the description and the avatar loaded into the row icon. swapCursor caches each column's
 * index by name, and bindView, getUserName and getSystemId all reuse those indices, so they are
 * only valid for a cursor passed through swapCursor.
 */
package com.quavitor.player.common.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.quavitor.player.R;
import com.quavitor.player.db.QuaviTorContract;
import com.quavitor.player.network.image.STImageDownloader;

public class UsersCursorAdapter extends CursorAdapter {
    /**
     * Columns a query should select for this adapter; the id column is prefixed with the users
     * table name so it stays unambiguous if the query joins other tables.
     */
    public final static String[] USER_PROJECTION = {QuaviTorContract.getTableName(QuaviTorContract.UsersTable.class) +
            "._id",
            "SYSTEM_ID",
            "USER_NAME",
            "FIRST_NAME",
            "LAST_NAME",
            "AVATAR",
    };

    private int idColumnIdx;
    private int usernameColumnIdx;
    private int firstNameColumnIdx;
    private int lastNameColumnIdx;
    private int avatarColumnIdx;

	
	public UsersCursorAdapter(Context context) {
		super(context, null, 0);
	}

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor leaves the old indices in place; the lookups below check for a missing
        // cursor before using them.
        if (cursor != null) {
            idColumnIdx = cursor.getColumnIndex("SYSTEM_ID");
            usernameColumnIdx = cursor.getColumnIndex("USER_NAME");
            firstNameColumnIdx = cursor.getColumnIndex("FIRST_NAME");
            lastNameColumnIdx = cursor.getColumnIndex("LAST_NAME");
            avatarColumnIdx = cursor.getColumnIndex("AVATAR");
        }

        return super.swapCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
        if (view != null) {
            // The holder is kept in the view's tag so bindView can skip findViewById when rows are
            // recycled.
            ListItemWithPhotoViewHolder holder = new ListItemWithPhotoViewHolder(view);
            view.setTag(holder);
        }

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ListItemWithPhotoViewHolder holder = (ListItemWithPhotoViewHolder) view.getTag();
        holder.nameTextView.setText(cursor.getString(usernameColumnIdx));

        StringBuilder description = new StringBuilder();
        String s = cursor.getString(firstNameColumnIdx);
        if (s != null) {
            description.append(s);
        }

        // The space is added even without a first name, so a last name of Lee alone shows as "
        // Lee", and both missing gives an empty description.
        s = cursor.getString(lastNameColumnIdx);
        if (s != null) {
            description.append(" ").append(s);
        }

        holder.descriptionTextView.setText(description.toString());

        String avatarPath = cursor.getString(avatarColumnIdx);
        STImageDownloader.getInstance(context).loadImageByPath(avatarPath, holder.icon, holder.loadingProgress);
    }

    public String getUserName(int position) {
        Cursor cs = getCursor();
        if (cs != null && cs.moveToPosition(position)) {
            return cs.getString(usernameColumnIdx);
        }

        return null;
    }

    /**
     * Returns the SYSTEM_ID column rather than the row _id, or -1 when there is no cursor or the
     * position is out of range.
     */
    public long getSystemId(int position) {
        Cursor cs = getCursor();
        if (cs != null && cs.moveToPosition(position)) {
            return cs.getLong(idColumnIdx);
        }

        return -1;
    }
}
