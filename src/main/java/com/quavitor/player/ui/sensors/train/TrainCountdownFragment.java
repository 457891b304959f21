/*
 * Counts down from MAX_COUNTER to 0, one number per second with a countdown sound, then opens
 * ActiveTrainFragment2x in a container activity with the same arguments and finishes. onStart
 * creates the sound player and starts the ticks only once the player is prepared and no cancel
 * dialog is showing. onStop, onDetach and the pause path all remove pending ticks. Tapping the
 * counter starts training early. The cancel button and the back key pause the countdown and show a
 * confirmation dialog, where no resumes the countdown and yes finishes the activity.
 */
package com.quavitor.player.ui.sensors.train;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavitor.player.ActiveTrainFragment2x;
import com.quavitor.player.R;
import com.quavitor.player.TrainInfoFragment2x;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.MediaUtils;

/**
 * Countdown screen before starting training
 */
public class TrainCountdownFragment extends STBaseFragment {
    /**
     * The screen shows 5 down to 0, which is six ticks one second apart, and the seventh run
     * starts training about six seconds after the first tick.
     */
    private static final int MAX_COUNTER = 5;
    /**
     * The tag lets onStart find a cancel dialog that is still showing, so the countdown does not
     * restart underneath it.
     */
    private static final String CANCEL_DIALOG_TAG = "cancel_training_dialog";


    private TextView counterField;
    private Handler handler = new Handler();
    /**
     * Not reset in onStart, so a stopped and restarted countdown continues from the value it had
     * reached.
     */
    private int counter = MAX_COUNTER;
    private MediaPlayer mediaPlayer;

    public TrainCountdownFragment() {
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
        mediaPlayer = MediaUtils.createPlayerForRaw(getActivity(), R.raw.countdown_sound);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ticks start only after the sound is ready. While the cancel dialog is up the
                // countdown stays paused until the dialog's no button resumes it.
                if (getChildFragmentManager().findFragmentByTag(CANCEL_DIALOG_TAG) == null) {
                    handler.post(counterRunnable);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pending tick is removed so the countdown does not run while stopped; onStart
        // starts it again once the sound is prepared.
        handler.removeCallbacks(counterRunnable);
        // A new player is created in each onStart; nulling it lets counterRunnable skip the sound
        // if a tick runs without a player.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tryToSetTitle();
    }

    private void tryToSetTitle() {
        Bundle args = getArguments();
        if (args != null) {
            // The title is read under the key that TrainInfoFragment2x defines; with no arguments,
            // no title is set here.
            String title = args.getString(TrainInfoFragment2x.TrainingInfoArgument.TRAINING_INFO_TITLE.getKey());
            TitleHelper.ensureTitle(this, title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_train_countdown, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        counterField = (TextView) view.findViewById(R.id.counter);
        // Tapping the number skips the rest of the countdown.
        counterField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTrain();
            }
        });

        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    askToCancelTraining();
                    return true;
                }
                return false;
            }
        });

        Button cancel = (Button) view.findViewById(R.id.cancel_training_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToCancelTraining();
            }
        });
    }

    private void askToCancelTraining() {
        // Pausing first stops the counter while the dialog is open; if the activity is finishing,
        // no dialog appears and the countdown stays paused.
        pauseCountDown();
        if (!getActivity().isFinishing()) {
            STMessageDialogFragment dialogFragment = new CancelConfirmationDialogFragment();
            dialogFragment.setArguments(new STMessageDialogFragment.Configurator(1)
                    .setMessage(getString(R.string.cancel_training_confirmation_message))
                    .setPositiveButtonText(getString(R.string.yes_btn))
                    .setNegativeButtonText(getString(R.string.no_btn))
                    .buildArguments());
            dialogFragment.setCancelable(false);
            // onStart looks up this tag so that it does not restart ticks under the dialog.
            dialogFragment.show(getChildFragmentManager(), CANCEL_DIALOG_TAG);
        }
    }

    private void startTrain() {
        // Pending ticks are dropped so a queued one cannot start training a second time.
        handler.removeCallbacks(counterRunnable);
        // The same arguments are passed on, so the training fragment receives what this screen
        // received, including the title.
        new FragmentContainerActivity.Builder(getActivity(), ActiveTrainFragment2x.class)
                .setHasActionBar(false)
                .setFragmentArguments(getArguments())
                .startActivity();
        getActivity().finish();
    }

    private void pauseCountDown() {
        handler.removeCallbacks(counterRunnable);
    }

    private void resumeCountDown() {
        // Posts at once rather than after a second, so the current number shows immediately on
        // resume.
        handler.post(counterRunnable);
    }

    @Override
    public void onDetach() {
        // No tick may run after detach, because startTrain calls getActivity.
        handler.removeCallbacks(counterRunnable);
        super.onDetach();
    }

    private Runnable counterRunnable = new Runnable() {
        @Override
        public void run() {
            if (counter >= 0) {
                // The sound starts only if it is not already playing; after onStop the player is
                // null and the check skips it.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                // The current value is shown and then lowered, so 0 is displayed before the next
                // run sees -1 and starts training.
                counterField.setText(String.valueOf(counter--));
                handler.postDelayed(this, 1000);
            } else {
                startTrain();
            }
        }
    };

    private void cancelTraining() {
        // Finishing the activity also ends the countdown, because onStop and onDetach remove
        // pending ticks.
        getActivity().finish();
    }

    public static class CancelConfirmationDialogFragment extends STMessageDialogFragment {

        @Override
        protected void onPositiveClicked() {
            // The parent is the countdown fragment because the dialog is shown with its child
            // fragment manager.
            TrainCountdownFragment parentFragment = (TrainCountdownFragment) getParentFragment();
            if (parentFragment != null) {
                parentFragment.cancelTraining();
            }
        }

        @Override
        protected void onNegativeClicked() {
            TrainCountdownFragment parentFragment = (TrainCountdownFragment) getParentFragment();
            if (parentFragment != null) {
                // The countdown resumes from the counter's current value, not from MAX_COUNTER.
                parentFragment.resumeCountDown();
            }
        }
    }
}
