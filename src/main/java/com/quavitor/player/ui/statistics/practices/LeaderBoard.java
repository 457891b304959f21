/*
 * Shows ranked practice leaderboards for one team, with one list for scrimmage sessions and one
 * for shooting sessions, and a spinner that picks the stat to rank by. When the view is created,
 * it sends one request per session for a window that ends now and reaches back by the period
 * argument. Each reply is parsed into its own PracticesOverall field and turned into that
 * session's list. The radio group switches which list is visible and which attributes the spinner
 * offers, and a spinner change rebuilds the current session's list. Players are looked up by id in
 * Overall.players, and LeaderboardAdapter binds the rows.
 */
package com.quavitor.player.ui.statistics.practices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.network.image.STImageDownloader;
import com.quavitor.player.network.team.stats.PracticesRangeScore;
import com.quavitor.player.obj.Player;
import com.quavitor.player.obj.PracticesOverall;
import com.quavitor.player.obj.PracticesStat;
import com.quavitor.player.ui.STBaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LeaderBoard extends STBaseFragment {

    private ListView scrimmageLeaderboard;
    private ListView shootingLeaderboard;
    private Spinner attribute;
    public static final String ARG_TEAM_ID = "ARG_TEAM_ID";
    /**
     * Length of the look-back window in milliseconds, read from ARG_PERIOD and subtracted from the
     * current time when each request is sent.
     */
    private long from;
    /**
     * Session whose list is shown and rebuilt on spinner changes; it starts as scrimmage to match
     * the spinner's first attribute set, and only the radio group changes it.
     */
    private String session = "scrimmage";
    /**
     * Parsed reply for each session; each stays null until its request succeeds, and populate
     * draws nothing for a session whose field is null.
     */
    private PracticesOverall practicesOverallScrimmage;
    private PracticesOverall practicesOverallShooting;
    /**
     * Spinner labels per session: shooting offers only the three percentage attributes, while
     * scrimmage adds the counting stats. populate matches the selected label against fixed text,
     * so a label that differs from its case labels yields an empty list.
     */
    private String[] scrimmageAttributes;
    private String[] shootingAttributes;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_practices_leaderboard, container, false);
    }

    /**
     * Builds the arguments onViewCreated reads: the window length in milliseconds under ARG_PERIOD
     * and the team id under ARG_TEAM_ID.
     */
    public static Bundle createArgs(long period, long team_id) {
        Bundle args = new Bundle();
        args.putLong("ARG_PERIOD", period);
        args.putLong(ARG_TEAM_ID, team_id);
        return args;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        long team_id = getArguments().getLong(ARG_TEAM_ID);
        scrimmageAttributes = new String[]{getString(R.string.fg_percent), getString(R.string.ft_percent), getString(R.string.three_fg_p_percent), getString(R.string.pts), getString(R.string.reb), getString(R.string.ast), getString(R.string.stl), getString(R.string.to), getString(R.string.dist)};
        shootingAttributes = new String[]{getString(R.string.fg_percent), getString(R.string.ft_percent), getString(R.string.three_fg_p_percent)};

        from = getArguments().getLong("ARG_PERIOD");

        ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item, scrimmageAttributes);
        attribute = view.findViewById(R.id.attribute);
        attribute.setAdapter(spinAdapter);

        attribute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the chosen session's data is checked here. populate itself also does
                // nothing when that data has not arrived.
                if ("shooting".equals(session) ? practicesOverallShooting != null : practicesOverallScrimmage != null) {
                    populate(session);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        scrimmageLeaderboard = view.findViewById(R.id.scrimmage_leaderboard);
        shootingLeaderboard = view.findViewById(R.id.shooting_leaderboard);

        // Both sessions are requested at once, so either reply may arrive first; each reply fills
        // only its own list.
        getAll(team_id, "scrimmage");
        getAll(team_id, "shooting");

        RadioGroup group = view.findViewById(R.id.session_radio);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching session swaps which list is visible and gives the spinner a fresh
                // adapter for that session's attributes; the hidden list keeps its adapter.
                if (checkedId == R.id.scrimmage_drills_btn) {
                    session = "scrimmage";
                    scrimmageLeaderboard.setVisibility(View.VISIBLE);
                    shootingLeaderboard.setVisibility(View.GONE);
                    ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item, scrimmageAttributes);
                    attribute.setAdapter(spinAdapter);
                } else {
                    session = "shooting";
                    shootingLeaderboard.setVisibility(View.VISIBLE);
                    scrimmageLeaderboard.setVisibility(View.GONE);
                    ArrayAdapter<String> spinAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item, shootingAttributes);
                    attribute.setAdapter(spinAdapter);
                }
            }
        });

    }

    /**
     * Requests one session's stats for the window from now minus from up to now. For example, with
     * from = 604,800,000 ms the start is exactly seven days before the current time.
     * postConstructor runs on the parsed object before populate reads it, and a null parse leaves
     * the field null so nothing is drawn. Failures go to the inherited errorListener.
     */
    private void getAll(long team_id, String session) {
        App.get().queue().add(new PracticesRangeScore(App.get(), team_id, -1L, System.currentTimeMillis() - from, System.currentTimeMillis(), session,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // The session tested here is the method parameter captured by the
                        // callback, not the field, so a reply fills its own session even if the
                        // user has switched since.
                        if ("scrimmage".equals(session)) {
                            practicesOverallScrimmage = new Gson().fromJson(response, PracticesOverall.class);
                            if (practicesOverallScrimmage != null) {
                                practicesOverallScrimmage.postConstructor();
                                populate(session);
                            }
                        } else {
                            practicesOverallShooting = new Gson().fromJson(response, PracticesOverall.class);
                            if (practicesOverallShooting != null) {
                                practicesOverallShooting.postConstructor();
                                populate(session);
                            }
                        }
                    }
                }, errorListener));
    }

    /**
     * Builds rows for the given session from the spinner's selected attribute, ranks them and
     * installs a new adapter on that session's list. If the session's data is null or has no
     * stats, the list keeps whatever adapter it already had.
     */
    private void populate(String session) {
        List<LeaderboardItem> players = new ArrayList<>();
        PracticesOverall overallTemp = practicesOverallScrimmage;
        if ("shooting".equals(session)) {
            overallTemp = practicesOverallShooting;
        }
        if (overallTemp != null && overallTemp.stats != null && overallTemp.stats.size() != 0) {
            // Percentage getters are used as floats directly, while the count getters return text
            // that goes through Float.parseFloat. A player missing from Overall.players gets a
            // null player, which the adapter shows blank.
            switch ((String) attribute.getSelectedItem()) {
                case "FG%":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(stat.statsData.getStats().getFgPercent(), Overall.players.get(stat.pid)));
                    }
                    break;
                case "FT%":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(stat.statsData.getStats().getFtPercent(), Overall.players.get(stat.pid)));
                    }
                    break;
                case "3FG%":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(stat.statsData.getStats().get3ptPercent(), Overall.players.get(stat.pid)));
                    }
                    break;
                case "PTS":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(Float.parseFloat(stat.statsData.getStats().getPts()), Overall.players.get(stat.pid)));
                    }
                    break;
                case "REB":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(Float.parseFloat(stat.statsData.getStats().getReb()), Overall.players.get(stat.pid)));
                    }
                    break;
                case "AST":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(Float.parseFloat(stat.statsData.getStats().getAst()), Overall.players.get(stat.pid)));
                    }
                    break;
                case "STL":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(Float.parseFloat(stat.statsData.getStats().getStl()), Overall.players.get(stat.pid)));
                    }
                    break;
                case "TO":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(Float.parseFloat(stat.statsData.getStats().getTo()), Overall.players.get(stat.pid)));
                    }
                    break;
                case "DIST":
                    for (PracticesStat stat : overallTemp.stats) {
                        players.add(new LeaderboardItem(Float.parseFloat(stat.statsData.getStats().getDist()), Overall.players.get(stat.pid)));
                    }
                    break;
            }
            // Sorts by value from highest to lowest; Collections.sort is stable, so ties keep
            // their incoming order. For example, values 12, 30, 30, 5 come out as 30, 30, 12, 5.
            Collections.sort(players, new Comparator<LeaderboardItem>() {
                @Override
                public int compare(LeaderboardItem p1, LeaderboardItem p2) {
                    if (p1.value > p2.value) return -1;
                    else if (p1.value < p2.value) return 1;
                    else return 0;
                }
            });

            LeaderboardAdapter adapter = new LeaderboardAdapter(players);
            if ("scrimmage".equals(session)) {
                scrimmageLeaderboard.setAdapter(adapter);
            } else {
                shootingLeaderboard.setAdapter(adapter);
            }
        }
    }

    /**
     * Caches the four row views and is stored as the row's tag, so recycled rows skip the view
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView number;
        ImageView icon;
        TextView name;
        TextView value;

        public ViewHolder(View view) {
            super(view);
            number = view.findViewById(R.id.player_number);
            icon = view.findViewById(R.id.player_icon);
            name = view.findViewById(R.id.player_name);
            value = view.findViewById(R.id.player_value);
        }
    }

    private class LeaderboardAdapter extends BaseAdapter {

        private List<LeaderboardItem> players;

        LeaderboardAdapter(List<LeaderboardItem> players) {
            this.players = players;
        }

        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public LeaderboardItem getItem(int position) {
            return players.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated and given a holder only when no recycled view is offered;
                // otherwise the holder in the tag is reused.
                convertView = View.inflate(getActivity(), R.layout.fragment_practices_player_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final LeaderboardItem item = getItem(position);
            final Player.Info info = item.player;
            // Rank is one-based and zero-padded for the first nine rows: position 0 shows 01,
            // position 8 shows 09 and position 9 shows 10.
            holder.number.setText(((position > 8) ? "" : "0") + (position + 1));
            // When a player is absent from the lookup, the icon and name are cleared.
            if (info != null) {
                STImageDownloader.getInstance(getContext()).loadImageByPath(info.imageProfilePath, holder.icon, null);
                holder.name.setText(info.userName);
            } else {
                holder.icon.setImageDrawable(null);
                holder.name.setText("");
            }

            // The selected attribute at bind time is the one the list was built for, since every
            // selection change rebuilds it. 45.0 shows "45%" and 33.33 shows "33.3%".
            if (((String) attribute.getSelectedItem()).endsWith("%")) {
                // The number is formatted in the device locale and any comma then becomes a dot,
                // so a locale that writes 12,5 still shows 12.5%.
                holder.value.setText(String.format(Locale.getDefault(), "%.1f", item.value).replaceAll("(\\.|,)0$", "").replaceAll(",", ".") + "%");
            } else {
                // The ( flag wraps negatives in parentheses and a trailing .0 is dropped: 4.0
                // shows 4, 2.5 shows 2.5 and -3.0 shows (3).
                holder.value.setText(String.format(Locale.getDefault(), "%(.1f", item.value).replaceAll("(\\.|,)0", "").replaceAll(",", "."));
            }
            return convertView;
        }
    }

    /**
     * One ranked row: the chosen stat value and the player found by id, which may be null. The
     * sort compares the boxed values after unboxing.
     */
    private static class LeaderboardItem {

        Float value;
        Player.Info player;

        LeaderboardItem(float value, Player.Info player) {
            this.value = value;
            this.player = player;
        }
    }
}
