/*
 * Row view holder for workout history. It adds a percentage text field, found by id, to the
 * grouped-list holder's fields.
 */
package com.quavitor.player.ui.workouts;

import android.view.View;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.common.adapters.GroupedListItemViewHolder;

public class WorkoutHistoryItemViewHolder extends GroupedListItemViewHolder {
	public TextView prcField;

	public WorkoutHistoryItemViewHolder(View v) {
		super(v);
		prcField = (TextView) v.findViewById(R.id.prc_field);
	}
}
