/*
 * Lists the players of an active shoot-around, ordered by made shots with the highest first. Any
 * call to notifyDataSetChanged, including the one in setPlayers, re-sorts the list before the view
 * refreshes. All rows share one layout chosen by how many players there are, with separate layouts
 * for one, two and more players. Optional name and divider views are filled only when the chosen
 * layout contains them.
 */
package com.quavitor.player.ui.shootaround;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitor.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActiveShootAroundAdapter extends BaseAdapter {

	private ArrayList<ShootAroundPlayer> players = new ArrayList<>();
	private Context context;
	/**
	 * Orders by makes in descending order: 5 makes against 3 gives -1, so the player with 5 comes
	 * first. Equal makes compare as 0, and a null player throws.
	 */
	private Comparator<ShootAroundPlayer> shootAroundPlayerComparator = new Comparator<ShootAroundPlayer>() {
		@Override
		public int compare(ShootAroundPlayer o1, ShootAroundPlayer o2) {
			if (o1 == null || o2 == null) {
				throw new IllegalArgumentException("Player can't be null");
			}
			if (o1.equals(o2) || o1.getMakes() == o2.getMakes())
				return 0;

			return (o1.getMakes() > o2.getMakes() ? -1 : 1);
		}
	};

	private static class ViewHolder {
		private TextView madeShotsField;
		private TextView attemptsField;
		private TextView playerNameField;
		private View dividerView;

		private ViewHolder(View convertView) {
			madeShotsField = (TextView) convertView.findViewById(R.id.shots_made);
			attemptsField= (TextView) convertView.findViewById(R.id.attempts);
			playerNameField = (TextView) convertView.findViewById(R.id.player_name);
			dividerView = convertView.findViewById(R.id.divider_view);
		}
	}

	public ActiveShootAroundAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public ShootAroundPlayer getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Three layouts exist, matching the three values getItemViewType can return.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The type depends only on the list size, so every row in a given list uses the same
		// layout: 0 for one player, 1 for two, and 2 for three or more.
		if (players.size() == 1)
			return 0;
		else if (players.size() == 2)
			return 1;
		return 2;
	}

	@Override
	public void notifyDataSetChanged() {
		// Sorting here means the order is refreshed whenever the adapter is notified, not only in
		// setPlayers.
		Collections.sort(players, shootAroundPlayerComparator);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShootAroundPlayer shootAroundPlayer= getItem(position);
		ViewHolder viewHolder;

		// The layout is chosen only when inflating. A recycled row comes from the view type that
		// matches the current player count.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			if (players.size() == 1)
				convertView = inflater.inflate(R.layout.active_shoot_around_1_player_layout, parent, false);
			else if(players.size() == 2)
				convertView = inflater.inflate(R.layout.active_shoot_around_2_players_layout, parent, false);
			else
				convertView = inflater.inflate(R.layout.active_shoot_around_mt2_players_layout, parent, false);
			viewHolder= new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.attemptsField.setText(String.valueOf(shootAroundPlayer.getAttempts()));
		viewHolder.madeShotsField.setText(String.valueOf(shootAroundPlayer.getMakes()));

		// Only some layouts contain a name or a divider, so each is touched only if findViewById
		// found it.
		if(viewHolder.playerNameField != null)
			viewHolder.playerNameField.setText(shootAroundPlayer.getUserName().toUpperCase());

		if(viewHolder.dividerView != null) {
			// The divider is hidden under the last row only.
			viewHolder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
		}

		return convertView;
	}

	public void setPlayers(ArrayList<ShootAroundPlayer> players) {
		// Keeps the caller's list itself, so the sort that follows reorders that same list.
		this.players= players;
		notifyDataSetChanged();
	}
}
