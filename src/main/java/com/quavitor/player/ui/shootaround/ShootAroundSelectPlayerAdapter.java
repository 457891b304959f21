/*
 * Backs a list of players for a shoot-around session with three row kinds: the local user's own
 * row, rows for players already connected, a header, and then either the available players or one
 * empty placeholder row. Two linked lists hold the connected and available devices, and
 * markConnectedPlayer and unmarkConnectedPlayer move a device between them. Every change goes
 * through notifyDataSetChanged, which re-sorts the available list before the views rebind.
 * getItemViewType and getItem both work out what a row is from connectedPlayers.size(), so all
 * position math shifts whenever that list changes. Add and delete taps are passed to the listener
 * set by setEventsListener.
 */
package com.quavitor.player.ui.shootaround;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.sensorlibrary.MultiplayerSensorDevice;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ShootAroundSelectPlayerAdapter extends BaseAdapter {
    private static final int TYPE_PLAYER_ITEM = 0;
    private static final int TYPE_HEADER_ITEM = 1;
    private static final int TYPE_EMPTY_ITEM = 2;
    /**
     * Shared by all instances; it is built once in the static block and used only to sort the
     * available list.
     */
    private static Comparator<MultiplayerSensorDevice> usersComparator;
    private LinkedList<MultiplayerSensorDevice> connectedPlayers = new LinkedList<>();
    private LinkedList<MultiplayerSensorDevice> availablePlayers = new LinkedList<>();
    private MultiplayerSensorDevice currentPlayerDevice;
    private Context context;
    private OnItemsEventsListener eventsListener;

    static {
        usersComparator = new Comparator<MultiplayerSensorDevice>() {
            @Override
            public int compare(MultiplayerSensorDevice usr1, MultiplayerSensorDevice usr2) {
                // The stored user name is read on every comparison, so the ordering follows the
                // preference value at the time of the sort.
                String currentUserName = STSharedPreferences.getInstance(App.getInstance()).getUserName();
                // Only the first argument is checked against the stored name: when it matches, the
                // result is 1 and that device sorts after the other. Otherwise names compare
                // lexicographically, so "Ann" comes before "Bob".
                if (usr1.getUserName().equals(currentUserName)) {
                    return 1;
                }
                return usr1.getUserName().compareTo(usr2.getUserName());
            }
        };
    }

    public ShootAroundSelectPlayerAdapter(Context context) {
        // Keeps the application context, which getView later uses to inflate rows.
        this.context = context.getApplicationContext();
        SensorService sensorService = SensorService.getSensorService(context);
        // The local user's own row is a device built here from the stored user name and the wrist
        // sensor the service reports as connected; it is always shown at position 0 and is never
        // in either list.
        this.currentPlayerDevice = new MultiplayerSensorDevice();
        this.currentPlayerDevice.setUserName(STSharedPreferences.getInstance(context).getUserName());
        this.currentPlayerDevice.setSensorPeripheralObject(sensorService.getConnectedWrist());
        this.currentPlayerDevice.setSensorName(sensorService.getConnectedWrist().getName());
    }

    @Override
    public int getCount() {
        // Example: 2 connected and 3 available give 1 + 2 + 3 + 1 = 7 rows; 2 connected and none
        // available give 1 + 2 + 2 = 5, the last being the empty row.
        int result = connectedPlayers.size() + 1; //plus one for "myself" item
        int availPlayersCount = availablePlayers.size();
        if (availPlayersCount > 0) {
            result += availPlayersCount + 1; //plus one for separator item (header)
        } else {
            result += 2; //plus two for separator item (header) and first empty item
        }
        return result;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public MultiplayerSensorDevice getItem(final int position) {
        // Header and empty rows return null, so callers must check the view type first.
        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_PLAYER_ITEM) {
            if (position == 0) {
                return currentPlayerDevice;
            }
            if (position <= connectedPlayers.size()) {
                return connectedPlayers.get(position - 1);
            } else {
                // Subtracts the self row, the connected rows and the header: with 2 connected,
                // position 4 maps to 4 - 1 - 2 - 1 = 0, the first available player.
                return availablePlayers.get(position - 1 - connectedPlayers.size() - 1);
            }
        }
        return null;
    }

    /**
     * Returns a new list, so callers cannot alter the adapter's connected list through it.
     */
    public ArrayList<MultiplayerSensorDevice> getConnectedDevices() {
        return new ArrayList<>(connectedPlayers);
    }

    public int getFirstAvailablePlayerPosition() {
        // Skips the self row and the header; with 2 connected this is 4, which is the empty row
        // instead when no players are available.
        return connectedPlayers.size() + 2;
    }

    public int getLastConnectedPlayerPosition() {
        // Position of the last connected row; with none connected it is 0, the self row.
        return connectedPlayers.size();
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // The header always sits right after the self row and the connected rows, at
        // connectedPlayers.size() + 1.
        if (position == connectedPlayers.size() + 1) {
            return TYPE_HEADER_ITEM;
        }
        if (position == connectedPlayers.size() + 2 && availablePlayers.size() == 0) {
            return TYPE_EMPTY_ITEM;
        }
        return TYPE_PLAYER_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        // A recycled view is reused only if its tag records the same view type; otherwise a fresh
        // one is inflated for the new type.
        if (convertView == null || itemViewType != ((Integer) convertView.getTag(R.id.shoot_around_list_item_view_tag_key))) {
            final ViewHolder viewHolder;
            if (itemViewType == TYPE_PLAYER_ITEM) {
                convertView = LayoutInflater.from(context).inflate(R.layout.player_for_shoot_around_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
                // The click listeners read the holder's position and player at click time, so a
                // recycled row reports whatever it was last bound to, not what it showed when it
                // was created.
                viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventsListener != null) {
                            eventsListener.onPlayerAddClicked(viewHolder.position, viewHolder.player);
                        }
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventsListener != null) {
                            eventsListener.onPlayerDeleteClicked(viewHolder.position, viewHolder.player);
                        }
                    }
                });
            } else if (itemViewType == TYPE_HEADER_ITEM) {
                convertView = LayoutInflater.from(context).inflate(R.layout.player_for_shoot_around_list_item_header, parent, false);
            } else if (itemViewType == TYPE_EMPTY_ITEM) {
                convertView = LayoutInflater.from(context).inflate(R.layout.player_for_shoot_around_empty_list_item, parent, false);
            }
            if (convertView != null) {
                convertView.setTag(R.id.shoot_around_list_item_view_tag_key, itemViewType);
            }
        }

        if (itemViewType == TYPE_PLAYER_ITEM) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            MultiplayerSensorDevice item = getItem(position);
            viewHolder.name.setText(item.getUserName());
            viewHolder.bleDeviceName.setText(item.getSensorName());
            // True for the self row and the connected rows (positions 0 to
            // connectedPlayers.size()), which hide the add button. Of these, only the connected
            // rows show delete, not position 0. Available rows show add and hide delete.
            boolean connectedPlayer = position < connectedPlayers.size() + 1;
            viewHolder.addButton.setVisibility(connectedPlayer ? View.GONE : View.VISIBLE);
            viewHolder.deleteButton.setVisibility(!connectedPlayer || position == 0 ? View.GONE : View.VISIBLE);
            viewHolder.player = item;
            viewHolder.position = position;
        }
        return convertView;
    }

    public void setAvailablePlayers(List<MultiplayerSensorDevice> availablePlayers) {
        this.availablePlayers.clear();
        for (MultiplayerSensorDevice player : availablePlayers) {
            // Drops any incoming device already in the connected list, judged by
            // MultiplayerSensorDevice equality, so a player never appears in both sections.
            if (!this.connectedPlayers.contains(player)) {
                this.availablePlayers.add(player);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting here leaves the available section in comparator order after each change made
        // through the adapter, before the list redraws. The connected section keeps the order in
        // which devices were added.
        Collections.sort(availablePlayers, usersComparator);
        super.notifyDataSetChanged();
    }

    public void markConnectedPlayer(MultiplayerSensorDevice player) {
        // Only a device currently in the available list can be moved; an unknown device leaves
        // both lists and the view untouched.
        boolean removed = availablePlayers.remove(player);
        if (removed) {
            connectedPlayers.add(player);
            notifyDataSetChanged();
        }
    }

    public void unmarkConnectedPlayer(MultiplayerSensorDevice player) {
        boolean removed = connectedPlayers.remove(player);
        if (removed) {
            // Appended at the end, then placed by the sort in notifyDataSetChanged.
            availablePlayers.add(player);
            notifyDataSetChanged();
        }
    }

    public void setEventsListener(OnItemsEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    /**
     * Holds a player row's views plus the item and position it was last bound to, which the click
     * listeners read.
     */
    private static class ViewHolder {
        private TextView name;
        private TextView bleDeviceName;
        private View deleteButton;
        private View addButton;
        private MultiplayerSensorDevice player;
        private int position;

        private ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            bleDeviceName = (TextView) view.findViewById(R.id.item_desc);
            deleteButton = view.findViewById(R.id.delete_btn);
            addButton = view.findViewById(R.id.add_button);
        }
    }

    public interface OnItemsEventsListener {
        void onPlayerAddClicked(int position, MultiplayerSensorDevice player);

        void onPlayerDeleteClicked(int position, MultiplayerSensorDevice player);
    }
}
