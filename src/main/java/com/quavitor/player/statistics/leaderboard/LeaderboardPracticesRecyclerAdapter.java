/*
 * Binds ranked leaderboard items to RecyclerView rows that show the rank, a rounded avatar, the
 * user name and the formatted stat value. The constructor fixes the item list, the current
 * player's id, the stat name and two fonts, and onBindViewHolder reads them for each row. It marks
 * the current player's name and value as selected and sets that name in the black font instead of
 * roman. How a value is printed depends only on whether the stat name ends in a percent sign.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LeaderboardPracticesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    private List<LeaderboardItem2x> players;
    private long currentPlayerId;

    private final Typeface avenirBlack;
    private final Typeface avenirRoman;

    private Fragment fragment;

    /**
     * The selected stat name; only its trailing '%' is inspected, to pick the value format.
     */
    private String flagFromRecycler;

    /**
     * View type codes compared in onCreateViewHolder and onBindViewHolder to choose the holder and
     * layout.
     */
    private final int LEADERBOARD_VIEW = 1;
    private final int SEPARATOR_VIEW = 2;


    public LeaderboardPracticesRecyclerAdapter(List<LeaderboardItem2x> players, Fragment fragment, String flagFromRecycler, long currentPlayerId) {
        Context context = fragment.getContext();
        this.fragment = fragment;
        this.currentPlayerId = currentPlayerId;
        // Copies the list so later additions or removals in the caller's list leave the rows
        // unchanged; the items themselves are still shared.
        this.players = new ArrayList<>(players);
        this.flagFromRecycler = flagFromRecycler;
        // Fonts are resolved once here rather than on every bind; the fragment must already have a
        // context.
        avenirBlack = ResourcesCompat.getFont(context, R.font.avenir_black);
        avenirRoman = ResourcesCompat.getFont(context, R.font.avenir_roman);
    }

    @Override
    public int getItemViewType(int position) {
        return LEADERBOARD_VIEW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == SEPARATOR_VIEW) {
            return new SeparatorViewHolder(inflater.inflate(R.layout.scrimmages_drills_separator_view, null));
        } else {
            return new LeaderboardViewHolder(inflater.inflate(R.layout.fragment_statistic_leaderboard_item_view, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if(viewType == SEPARATOR_VIEW) {
            SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
            String separatorName;
            if(position == 0) {
                separatorName = "SCRIMMAGES";
            } else {
                separatorName = "SHOOTING DRILLS";
            }
            TextView separator = separatorViewHolder.getSeparatorView();
            separator.setText(separatorName);
        } else if (viewType == LEADERBOARD_VIEW){
            LeaderboardViewHolder mainHolder = (LeaderboardViewHolder) holder;
            LeaderboardItem2x item = players.get(position);
            Player.Info player = item.getPlayer();
            // The row belongs to the viewer when its player id equals currentPlayerId; this flag
            // drives both setSelected calls and the font choice.
            boolean selected = player.id == currentPlayerId;
            TextView number = mainHolder.getNumber();
            // Shows the rank assigned before the current player was moved to the top, so the first
            // row may read, say, 4 while later rows run 1, 2, 3, 5.
            number.setText(String.valueOf(item.getRankInTeam()));
            STImageDownloader.getInstance(mainHolder.itemView.getContext()).loadImageByPathWithRoundedCornersViaFragment(player.imageProfilePath, mainHolder.getIcon(), fragment);
            TextView name = mainHolder.getName();
            name.setText(player.userName);
            name.setSelected(selected);
            name.setTypeface(selected ? avenirBlack : avenirRoman);
            // The date column is hidden in every leaderboard row.
            mainHolder.getDate().setVisibility(View.GONE);
            if(flagFromRecycler.endsWith("%")) {
                // Percent stats: Float.toString gives e.g. "50.0" and the regex swaps the ".0" for
                // a percent sign, giving "50%".
                mainHolder.getValue().setText(String.valueOf(item.getValue().toString()).replaceAll("(\\.|,)0", "%"));
            } else {
                // Other stats: one decimal in US locale, negatives in parentheses, then a ".0" is
                // dropped, so 12.0 becomes "12", 7.5 stays "7.5" and -3.0 becomes "(3)".
                mainHolder.getValue().setText(String.format(Locale.US,"%(.1f", item.getValue()).replaceAll("(\\.|,)0", "").replaceAll(",","."));
            }
            mainHolder.getValue().setSelected(selected);
        }
    }

    @Override
    public int getItemCount() {
        return players == null ? 0 : players.size();
    }

    class SeparatorViewHolder extends RecyclerView.ViewHolder{

        private TextView separatorView;

        SeparatorViewHolder(View view) {
            super(view);
            separatorView = view.findViewById(R.id.box_score_separator_text);
        }

        TextView getSeparatorView() {
            return separatorView;
        }
    }

    /**
     * Looks up the five row views once per holder so binding only sets their contents.
     */
    class LeaderboardViewHolder extends RecyclerView.ViewHolder{

        private TextView number;
        private ImageView icon;
        private TextView name;
        private TextView date;
        private TextView value;

        LeaderboardViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.leaderboard_player_number);
            icon = view.findViewById(R.id.leaderboard_player_icon);
            name = view.findViewById(R.id.leaderboard_player_name);
            date = view.findViewById(R.id.leaderboard_date);
            value = view.findViewById(R.id.leaderboard_player_value);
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
}
