/*
 * Lets the user choose players for a multiplayer shoot-around from sensor devices found by
 * scanning. The sensor service is put into multiplayer mode with this fragment's listener in
 * onCreate and restored in onDestroy. Scanning runs only between onResume and onPause, and found
 * devices are passed to the adapter. Adding a player opens a confirmation screen for a result, and
 * a confirmed device is marked connected. The start button is enabled only while at least one
 * device is connected, and it launches the countdown with those devices. A tip dialog appears on
 * each start until it is acknowledged.
 */
package com.quavitor.player.ui.shootaround;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.sensorlibrary.MultiplayerSensorDevice;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;

import java.util.List;

public class SelectPlayersFragment extends STBaseFragment {

    /**
     * Matched in onActivityResult to identify the confirmation screen's result.
     */
    private static final int CONFIRM_ACTIVITY_REQUEST_CODE = 1;

    private SensorService sensorService;
    private SensorService.MultiplayerListener sensorServiceListener;
    private ShootAroundSelectPlayerAdapter playerAdapter;
    private Button startShootingBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_select_players, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorService = SensorService.getSensorService(getActivity());
        // Only the found-devices event is used; it replaces the adapter's list of available
        // players.
        sensorServiceListener = new SensorService.MultiplayerListener() {
            @Override
            public void onFoundMultiplayerDevices(List<MultiplayerSensorDevice> foundSensors) {
                playerAdapter.setAvailablePlayers(foundSensors);
            }

            @Override
            public void onTriedToConnectDevice(String deviceName, boolean wasSuccess) {

            }

            @Override
            public void onShotMadebyUser(String deviceName) {

            }

            @Override
            public void onShotTakenbyUser(String deviceName) {

            }
        };

        sensorService.setMyMultiplayerListener(sensorServiceListener);
        // Multiplayer mode and the listener are set together here and cleared together in
        // onDestroy.
        sensorService.setMultiplayerMode(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning is limited to the resumed state and stopped in onPause.
        sensorService.startScanning();
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorService.endScanning();
    }

    @Override
    public void onDestroy() {
        // Clearing the listener stops the service from calling into this fragment's adapter after
        // destruction.
        sensorService.setMyMultiplayerListener(null);
        sensorService.setMultiplayerMode(false);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView usersList = (ListView) view.findViewById(R.id.users_list);
        playerAdapter = new ShootAroundSelectPlayerAdapter(getActivity());
        usersList.setAdapter(playerAdapter);
        playerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // On each adapter change, it waits 300 ms before reading list positions and
                // deciding whether to scroll.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lastConnectedPlayerPosition = playerAdapter.getLastConnectedPlayerPosition();
                        int firstAvailablePlayerPosition = playerAdapter.getFirstAvailablePlayerPosition();

                        // If the list starts at or below the last connected player, it scrolls
                        // back up to that player. Otherwise, if it ends at or above the first
                        // available player, it scrolls down to that player. For example, with
                        // connected players at 0–2 and the first visible row at 5, it scrolls to
                        // 2.
                        if (usersList.getFirstVisiblePosition() >= lastConnectedPlayerPosition) {
                            usersList.smoothScrollToPosition(lastConnectedPlayerPosition);
                        } else if (usersList.getLastVisiblePosition() <= firstAvailablePlayerPosition) {
                            usersList.smoothScrollToPosition(firstAvailablePlayerPosition);
                        }
                    }
                }, 300);
            }

            @Override
            public void onInvalidated() {

            }
        });

        playerAdapter.setEventsListener(new ShootAroundSelectPlayerAdapter.OnItemsEventsListener() {
            @Override
            public void onPlayerAddClicked(int position, MultiplayerSensorDevice sensorDevice) {
                // The device is passed in the arguments, and the confirmed device comes back in
                // onActivityResult.
                Intent confirmUserActivity = new FragmentContainerActivity.Builder(getActivity(), ConfirmUserFragment.class).setActivityTitle(
                        getString(R.string.title_activity_multiplayer_confirm_user)
                ).setFragmentArguments(
                        ConfirmUserFragment.createArguments(
                                sensorDevice)).createIntent();
                startActivityForResult(confirmUserActivity, CONFIRM_ACTIVITY_REQUEST_CODE);
            }

            @Override
            public void onPlayerDeleteClicked(int position, MultiplayerSensorDevice sensorDevice) {
                // Deleting unmarks the player at once, with no confirmation.
                playerAdapter.unmarkConnectedPlayer(sensorDevice);
                refreshStartButtonState();
            }
        });

        startShootingBtn = (Button) view.findViewById(R.id.start_shooting_btn);

        startShootingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown receives the connected devices, and finishing this activity keeps
                // the selection screen from staying under it.
                new FragmentContainerActivity.Builder(getActivity(), ShootAroundCountdownFragment.class)
                        .setHasActionBar(false)
                        .setFragmentArguments(
                        ShootAroundCountdownFragment.createArgumentsForMultiplayer(
                                playerAdapter.getConnectedDevices()
                        )
                )
                .startActivity();
                getActivity().finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The tip is shown on every onStart while the flag is set. It is not cancelable, so only
        // the positive button closes it, and that button clears the flag.
        boolean isFirstTime = STSharedPreferences.getInstance(getActivity()).isFirstMultiPlayerStart();
        if (isFirstTime) {
            MultiplayerTipDialogFragment tipsDialog = new MultiplayerTipDialogFragment();
            if (!getActivity().isFinishing()) {
                tipsDialog.setArguments(
                        new STMessageDialogFragment.Configurator(2)
                                .setMessage(getString(R.string.multiplayer_tip_message))
                                .setExtraMessage(getString(R.string.multiplayer_tip_extra_message))
                                .setPositiveButtonText(getString(R.string.got_it_btn))
                                .buildArguments());
                tipsDialog.setCancelable(false);
                tipsDialog.show(getChildFragmentManager(), null);
            }
        }
    }

    private void refreshStartButtonState() {
        // The button is enabled only while the connected list is non-empty.
        startShootingBtn.setEnabled(!playerAdapter.getConnectedDevices().isEmpty());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or non-OK result leaves the player list unchanged. On OK, the device is read
        // from the result extra and marked connected.
        if (requestCode == CONFIRM_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            MultiplayerSensorDevice sensorDevice =
                    (MultiplayerSensorDevice) data.getParcelableExtra(
                            "RESULT_EXTRA_MULTIPLAYER_SENSOR_DEVICE"
                    );
            playerAdapter.markConnectedPlayer(sensorDevice);
            refreshStartButtonState();
        }
    }

    public static class MultiplayerTipDialogFragment extends STMessageDialogFragment {

        @Override
        protected void onPositiveClicked() {
            // Clearing the first-start flag stops onStart from showing the tip again.
            STSharedPreferences.getInstance(getContext()).setIsFirstMultiPlayerStart(false);
        }
    }
}
