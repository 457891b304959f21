/*
 * Binds ranked leaderboard entries to rows that show rank, a rounded avatar, a name and a
 * formatted value, with the date column hidden. The row whose player id equals currentPlayerId is
 * highlighted through the selected state and a heavier font. flagFromRecycler chooses between two
 * number formats for the value.
 */
package com.quavitor.player.statistics.leaderboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavitor.player.R;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.obj.Player;

import java.util.List;
import java.util.Locale;

class LeaderboardGamesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Typeface avenirBlack;
    private final Typeface avenirRoman;
    /**
     * Only its ending is read: a trailing percent sign switches the value column to percentage
     * formatting.
     */
    private String flagFromRecycler;
    private List<LeaderboardItem2x> players;
    private Fragment fragment;
    private long currentPlayerId;

    public LeaderboardGamesRecyclerAdapter(List<LeaderboardItem2x> players, Fragment fragment, String flagFromRecycler, long currentPlayerId) {
        // Both fonts are loaded once here from the fragment's context, so the fragment must be
        // attached when the adapter is built.
        Context context = fragment.getContext();
        this.players = players;
        this.fragment = fragment;
        this.flagFromRecycler = flagFromRecycler;
        this.currentPlayerId = currentPlayerId;
        avenirBlack = ResourcesCompat.getFont(context, R.font.avenir_black);
        avenirRoman = ResourcesCompat.getFont(context, R.font.avenir_roman);
    }

    class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        private TextView number;
        private ImageView icon;
        private TextView name;
        private TextView date;
        private TextView value;

        LeaderboardViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.leaderboard_player_number);
            icon = (ImageView) itemView.findViewById(R.id.leaderboard_player_icon);
            name = (TextView) itemView.findViewById(R.id.leaderboard_player_name);
            date = (TextView) itemView.findViewById(R.id.leaderboard_date);
            value = (TextView) itemView.findViewById(R.id.leaderboard_player_value);
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getNumber() {
            return number;
        }

        public TextView getDate() {
            return date;
        }

        public TextView getName() {
            return name;
        }

        public TextView getValue() {
            return value;
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_statistic_leaderboard_item_view, null);
        return new LeaderboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder parentViewHolder, int position) {
        LeaderboardViewHolder holder = (LeaderboardViewHolder) parentViewHolder;
        LeaderboardItem2x leaderboardItem = players.get(position);
        Player.Info player = leaderboardItem.getPlayer();
        // The result sets the name's font and the selected state of both the name and the value.
        boolean isOwner = player.id == currentPlayerId;
        holder.getNumber().setText(String.valueOf(leaderboardItem.getRankInTeam()));
        // The avatar load is tied to the fragment passed in.
        STImageDownloader.getInstance(holder.itemView.getContext()).loadImageByPathWithRoundedCornersViaFragment(player.imageProfilePath, holder.getIcon(), fragment);
        TextView playerName = holder.getName();
        playerName.setText(player.userName);
        playerName.setSelected(isOwner);
        playerName.setTypeface((isOwner) ? avenirBlack : avenirRoman);
        // The date view is hidden on every row.
        holder.getDate().setVisibility(View.GONE);

        if (flagFromRecycler.endsWith("%")) {
            // Percent mode: every '.0' or ',0' in the value's text becomes '%', so 45.0 shows as
            // 45%.
            holder.getValue().setText(String.valueOf(leaderboardItem.getValue().toString()).replaceAll("(\\.|,)0", "%"));
        } else {
            // Otherwise the value, which must be a floating-point or BigDecimal value for %f, gets
            // one decimal in US locale with negatives in parentheses. Every '.0' is then removed:
            // 12.0 shows as 12, 12.34 as 12.3, and -3.0 as (3).
            String format = String.format(Locale.US, "%(.1f", leaderboardItem.getValue());
            holder.getValue().setText(format.replaceAll("(\\.|,)0", "").replaceAll(",", "."));
        }

        holder.getValue().setSelected(isOwner);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (players == null) ? 0 : players.size();
    }
}
