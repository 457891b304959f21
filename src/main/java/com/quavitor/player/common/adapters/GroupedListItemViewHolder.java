/*
 * View holder for list rows with a section header, adding the header text view to the base row
 * views.
 */
package com.quavitor.player.common.adapters;

import android.view.View;
import android.widget.TextView;

import com.quavitor.player.R;

public class GroupedListItemViewHolder extends ListItemViewHolder {
	public TextView headerView;
	
	public GroupedListItemViewHolder(View rootView) {
		super(rootView);
		
		headerView = (TextView) rootView.findViewById(R.id.header_view);
	}
}
