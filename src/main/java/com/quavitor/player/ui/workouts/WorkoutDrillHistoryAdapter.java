/*
 * Lists a drill's short history entries, one row each, with a formatted date and a score line of
 * points and make percentage. setHistory replaces the array and refreshes the list. Rows reuse
 * views through a ViewHolder kept in each view's tag.
 */
package com.quavitor.player.ui.workouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.obj.WorkoutDrillHistoryPerformance;
import com.quavitor.player.utils.QuaviTorCalculator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class WorkoutDrillHistoryAdapter extends BaseAdapter {
	/**
	 * Full weekday, full month name, two-digit day, then 12-hour time with an AM/PM marker, in the
	 * default locale.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd 'at' hh:mm a");
	private WorkoutDrillHistoryPerformance.ShortHistoryObject[] history;
	private LayoutInflater inflater;
	private Context context;

	public WorkoutDrillHistoryAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null history counts as empty, so the list shows no rows before setHistory is called.
		return history == null ? 0 : history.length;
	}

	@Override
	public Object getItem(int position) {
		return history[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given; recycled views already carry their holder.
		if (convertView == null) {
			convertView = newView(parent);
		}
		bindView(position, convertView);
		return convertView;
	}

	private View newView(ViewGroup viewGroup) {
		View v = inflater.inflate(R.layout.workout_drill_history_item_layout, viewGroup, false);
		// The tag keeps the field lookups, so bindView avoids repeated findViewById calls.
		v.setTag(new ViewHolder(v));
		return v;
	}

	private void bindView(int position, View v) {
		WorkoutDrillHistoryPerformance.ShortHistoryObject item = (WorkoutDrillHistoryPerformance.ShortHistoryObject) getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.dateAndDescField.setText(dateFormat.format(item.getDateOccurred()));
		int prc = QuaviTorCalculator.calculateShotsPrc(item.getMakeCount(), item.getAttemptCount());
		// The string resource takes the points first and the percentage second as format
		// arguments.
		holder.scoreField.setText(context.getString(R.string.history_score_value, item.getPoints(), prc));
	}

	private static class ViewHolder {
		private TextView dateAndDescField;
		private TextView scoreField;

		public ViewHolder(View v) {
			this.dateAndDescField = (TextView) v.findViewById(R.id.desc);
			this.scoreField = (TextView) v.findViewById(R.id.score);
		}
	}

	public void setHistory(WorkoutDrillHistoryPerformance.ShortHistoryObject[] history) {
		this.history = history;
		// Tells the list to rebuild its rows from the new array.
		notifyDataSetChanged();
	}
}
