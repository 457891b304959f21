/*
 * Lists players' camp results, one row per VCPlayerResults, reusing recycled rows with their view
 * holders and using each player's user id as the row id.
 */
package com.quavitor.player.ui.camps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quavitor.player.R;
import com.quavitor.player.obj.VCPlayerResults;

class PlayersLeaderboardAdapter extends ArrayAdapter<VCPlayerResults> {

    public PlayersLeaderboardAdapter(Context context)
    {
        // Resource 0 is never used because getView inflates its own layout.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VCPlayerResults player = getItem(position);
        VCLeaderboardPlayerViewHolder holder;
        // Only a new row needs inflating; recycled rows keep their holder in the tag.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.vc_leaderboard_player_list_item, parent, false);
            holder = new VCLeaderboardPlayerViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
            holder = (VCLeaderboardPlayerViewHolder) convertView.getTag();

        holder.setUser(getContext(), player, false);
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the player's user id rather than the position.
        return getItem(position).user.id;
    }
}
