/*
 * Runs an on-screen countdown from five to zero before a shoot-around session, then opens the
 * active session screen and finishes its own activity. A single Runnable is posted on a Handler
 * from onAttach and removed in onDetach. Each run shows the current counter, plays the countdown
 * sound and reposts itself one second later. Once the counter drops below zero, startShootAround
 * reads either a multiplayer device list or the single-player settings from the arguments that the
 * two static factories build. Pausing removes pending ticks and shows an overlay, and resuming
 * reposts the Runnable from the current counter. Tapping the number skips straight to the session.
 */
package com.quavitor.player.ui.shootaround;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.sensorlibrary.MultiplayerSensorDevice;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.MediaUtils;

import java.util.ArrayList;

public class ShootAroundCountdownFragment extends STBaseFragment {

    private static final String ARG_SINGLE_PLAYER_MODE = "ARG_SINGLE_PLAYER_MODE";
    private static final String ARG_SINGLE_PLAYER_OPTION_VALUE = "ARG_SINGLE_PLAYER_OPTION_VALUE";
    private static final String ARG_START_LOCAL_ONLY = "ARG_START_LOCAL_ONLY";
    private static final String ARG_MULTIPLAYER_DEVICES = "ARG_MULTIPLAYER_DEVICES";

    /**
     * Starting value of the countdown. Because the Runnable shows the counter and then decrements
     * it, the screen shows 5, 4, 3, 2, 1, 0 one second apart, and the seventh run starts the
     * session.
     */
    private static final int MAX_COUNTER = 5;
    private static final int MAX_SHOOTAWAY_COUNTER = 2;
    /**
     * The Handler binds to the looper of the thread that creates the fragment, so every tick runs
     * on that thread and can update views.
     */
    private Handler handler = new Handler();
    private TextView counterField;
    private MediaPlayer mediaPlayer;
    /**
     * The counter is never reset by pause or resume, so a resumed countdown continues from where
     * it stopped.
     */
    private int counter = MAX_COUNTER;
    private View pauseLayout;

    /**
     * startShootAround uses the presence of this list in the arguments to choose the multiplayer
     * branch.
     */
    public static Bundle createArgumentsForMultiplayer(ArrayList<MultiplayerSensorDevice> items) {
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(ARG_MULTIPLAYER_DEVICES, items);
        return arguments;
    }

    /**
     * These arguments carry no device list, so startShootAround takes the single-player branch for
     * them.
     */
    public static Bundle createArgumentsForSinglePlayer(boolean isStartLocalOnly,
        int singlePlayerMode, int singlePalyerOptionValue) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_START_LOCAL_ONLY, isStartLocalOnly);
        arguments.putInt(ARG_SINGLE_PLAYER_MODE, singlePlayerMode);
        arguments.putInt(ARG_SINGLE_PLAYER_OPTION_VALUE, singlePalyerOptionValue);
        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shoot_around_countdown2x, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player exists only between onStart and onStop, while ticks are scheduled from
        // onAttach to onDetach. For this reason the Runnable checks for null before it plays the
        // sound.
        mediaPlayer = MediaUtils.createPlayerForRaw(getActivity(), R.raw.countdown_sound);
    }

    @Override
    public void onStop() {
        super.onStop();
        mediaPlayer.release();
        // Clearing the field makes any later tick skip the sound instead of using a released
        // player.
        mediaPlayer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pauseLayout = view.findViewById(R.id.pause_layout);
        // The overlay is visible only while the countdown is paused, and a tap on it resumes the
        // count.
        pauseLayout.setVisibility(View.GONE);
        pauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeCountDown();
            }
        });

        counterField = (TextView) view.findViewById(R.id.counter);
        counterField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startShootAround();
            }
        });

        Button pauseBtn = (Button) view.findViewById(R.id.pause_btn);
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pauseCountDown();
			}
		});

        // The root view must be focusable in touch mode to receive key events, so that Back can be
        // intercepted here.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is acted on only when the key is released. The press then opens the cancel
                // dialog instead of leaving the screen.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        askToCancelWorkout();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The countdown pauses first so that it cannot reach zero and launch the session while the
     * dialog is open. The dialog cannot be dismissed, so it ends only through Yes, which finishes
     * the activity, or No, which resumes the count.
     */
    private void askToCancelWorkout() {
        pauseCountDown();

        if (!getActivity().isFinishing()) {
            STMessageDialogFragment dialogFragment = new DeleteConfirmationDialogFragment();
            dialogFragment.setArguments(new STMessageDialogFragment.Configurator(1)
                .setMessage(getString(R.string.delete_workout_confirmation_message))
                .setPositiveButtonText(getString(R.string.yes_btn)).setNegativeButtonText(getString(R.string.no_btn))
                .buildArguments());
            dialogFragment.setCancelable(false);
            dialogFragment.show(getChildFragmentManager(), null);
        }
    }

    private void startShootAround() {
        // Pending ticks are dropped so a queued one cannot start the session a second time.
        handler.removeCallbacks(counterRunnable);
        ArrayList<MultiplayerSensorDevice> sensorDevices =
            getArguments()
                .getParcelableArrayList(ARG_MULTIPLAYER_DEVICES);

        // A non-null device list selects multiplayer. Only the single-player launch also requests
        // full screen.
        if (sensorDevices != null) {
            new FragmentContainerActivity.Builder(getActivity(), ActiveShootAroundFragment.class).setHasActionBar(
                false)
                .setFragmentArguments(
                    ActiveShootAroundFragment.createArgumentsForMultiplayer(sensorDevices))
                .startActivity();
        } else {
            // Missing values fall back to false and 0.
            boolean isStartLocalOnly = getArguments().getBoolean(ARG_START_LOCAL_ONLY, false);
            int singlePlayerMode = getArguments().getInt(ARG_SINGLE_PLAYER_MODE);
            int singlePalyerOptionValue = getArguments().getInt(ARG_SINGLE_PLAYER_OPTION_VALUE);

            new FragmentContainerActivity.Builder(getActivity(), ActiveShootAroundFragment.class)
                .setFullScreen().setHasActionBar(false)
                .setFragmentArguments(
                    ActiveShootAroundFragment.createArgumentsForSinglePlayer(isStartLocalOnly, singlePlayerMode,
                        singlePalyerOptionValue)).startActivity();
        }
        // The countdown activity finishes right after launching, so Back from the session does not
        // return to it.
        getActivity().finish();
    }

    private void pauseCountDown() {
        pauseLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(counterRunnable);
    }

    private void resumeCountDown() {
        pauseLayout.setVisibility(View.GONE);
        // post runs the next tick without a one-second wait. If the user pauses while 3 is shown,
        // the counter is already 2, and resuming shows 2 at once.
        handler.post(counterRunnable);
    }

    // Shows the remaining seconds once per second, then starts the session
    private Runnable counterRunnable = new Runnable() {
        @Override
        public void run() {
            // Post-decrement shows the current value and then lowers it. The branch repeats until
            // 0 has been shown and the counter becomes -1.
            if (counter >= 0) {
                if (mediaPlayer != null) {
                    // A sound that is still playing is left alone rather than restarted on every
                    // tick.
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
                counterField.setText(String.valueOf(counter--));

                handler.postDelayed(counterRunnable, 1000);
            } else {
                startShootAround();
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        // The countdown starts as soon as the fragment is attached.
        handler.post(counterRunnable);

        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        handler.removeCallbacks(counterRunnable);

        super.onDetach();
    }

    /**
     * Confirmation dialog for cancelling the countdown. It is shown through the countdown
     * fragment's child fragment manager, which its parent cast relies on.
     */
    public static class DeleteConfirmationDialogFragment extends STMessageDialogFragment {

        private ShootAroundCountdownFragment countdownFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast holds only because askToCancelWorkout shows this dialog with
            // getChildFragmentManager.
            countdownFragment = (ShootAroundCountdownFragment) getParentFragment();
        }

        @Override
        protected void onNegativeClicked() {
            countdownFragment.resumeCountDown();
        }

        @Override
        protected void onPositiveClicked() {
            // Yes finishes the host activity without starting a session. Ticks then stop in the
            // countdown fragment's onDetach.
            getActivity().finish();
        }
    }
}
