/*
 * Caches the name, description and check mark views of a list row so adapters can look them up
 * once per inflated row rather than on every bind.
 */
package com.quavitor.player.common.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitor.player.R;

public class ListItemViewHolder {
    public TextView nameTextView;
    public TextView descriptionTextView;
    public ImageView checkMarkView;

    public ListItemViewHolder(View rootView) {
        nameTextView = (TextView) rootView.findViewById(R.id.name);
        descriptionTextView = (TextView) rootView.findViewById(R.id.item_desc);
        checkMarkView = (ImageView)rootView.findViewById(R.id.check_mark);
    }
}
