/*
 * Shows a running training session: it counts successful shots reported by the sensor service,
 * updates a progress image and a percentage, and plays sounds at the start, on each shot and at
 * the end. The sensor service is fetched in onCreate and given a training listener that hands each
 * successful shot to the UI thread; onDestroy clears that listener. Sound players exist only
 * between onStart and onStop. Reaching MAX_SHOTS records completion in shared preferences and,
 * after a delay, opens the completion screen. The cancel button and the back key both ask for
 * confirmation through a child dialog.
 */
package com.quavitor.player.ui.sensors.train;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.MediaUtils;
import com.quavitor.player.utils.STSharedPreferences;

/**
 * Training active state screen
 */
public class ActiveTrainFragment extends STBaseFragment {
    private static final String TAG = ActiveTrainFragment.class.getName();

    private static final String ARG_SHOT_PROFILE_KEY = "ARG_SHOT_PROFILE_KEY";
    private static final String KEY_SHOT_NUMBER = "KEY_SHOT_NUMBER";

    /**
     * Shots that complete training, and also the denominator of the percentage in updateUI;
     * updateUI has images only for counts 0 to 5, so raising this value needs more drawables
     * there.
     */
    public static final int MAX_SHOTS = 5;

    /**
     * Keys into soundsMap; they only need to be distinct.
     */
    private static final int SOUND_START = 1;
    private static final int SOUND_MAKE = 2;
    private static final int SOUND_TRAIN_ENDED = 3;


    /**
     * Static, so it is shared by all instances: each onCreate overwrites it and each onDestroy
     * clears its training listener.
     */
    private static SensorService sensorService;

    private Handler handler = new Handler();
    private TextView shotProgressView;
    /**
     * Successful shots so far; it is saved and restored with the instance state so that a
     * recreated fragment keeps its progress.
     */
    private int currentShot = 0;

    /**
     * Holds one player per sound key between onStart and onStop; after onStop it is empty and
     * playSound does nothing.
     */
    private SparseArray<MediaPlayer> soundsMap = new SparseArray<>();
    private ImageView shotProgressImageView;

    public static Bundle createArguments(String shotProfile) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SHOT_PROFILE_KEY, shotProfile);
        return bundle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // getInt returns 0 for a missing key, which matches a fresh start.
            currentShot = savedInstanceState.getInt(KEY_SHOT_NUMBER);
        }
        sensorService = SensorService.getSensorService(getActivity());
        sensorService.setMyTrainingListener(new SensorService.trainingListener() {

            @Override
            public void onTrainingShotSuccessful() {
                // onTrainShot touches views, so the shot is handed to the UI thread; getActivity
                // is called when the callback fires, so it needs the fragment to still be
                // attached.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTrainShot();
                    }
                });

            }

            @Override
            public void onTrainingShotDetectedAtNet() {
                //do nothing
            }

            @Override
            public void onTrainingCancelled() {
                //do nothing.
            }

            @Override
            public void onTrainingCompleted() {
                //do nothing.
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With up and home hidden, the screen is left only through the cancel button or the back
        // key handler, and both go through the confirmation dialog.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Players are created here and released in onStop, so none outlive a stopped screen.
        initSounds();
    }

    @Override
    public void onStop() {
        releaseSounds();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Detaches the listener so that the service no longer calls onTrainShot on a destroyed
        // fragment.
        sensorService.setMyTrainingListener(null);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SHOT_NUMBER, currentShot);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_active_train, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start whistle plays on every resume, not only on the first one.
        playSound(SOUND_START);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        shotProgressImageView = (ImageView) view.findViewById(R.id.shot_progress_image_view);
        shotProgressView = (TextView) view.findViewById(R.id.shooting_progress);
        Button cancelTraining = (Button) view.findViewById(R.id.cancel_training_btn);
        cancelTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToCancel();
            }
        });

        // The root view must be focusable in touch mode to receive key events, which lets the back
        // key be caught below.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key opens the dialog; returning true consumes it so
                // that the activity's default back handling does not run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    askToCancel();
                    return true;
                }
                return false;
            }
        });

        updateUI();
    }

    private void initSounds() {
        // Each key maps to a raw resource: start to the whistle, end to the air horn, and each
        // shot to the swoosh.
        soundsMap.put(SOUND_START, MediaUtils.createPlayerForRaw(getActivity(), R.raw.whistle_sound));
        soundsMap.put(SOUND_TRAIN_ENDED, MediaUtils.createPlayerForRaw(getActivity(), R.raw.air_horn));
        soundsMap.put(SOUND_MAKE, MediaUtils.createPlayerForRaw(getActivity(), R.raw.swoosh_sound));
    }

    private void releaseSounds() {
        // Every player is released before the map is cleared, so none stays open between onStop
        // and the next onStart.
        for (int i = 0; i < soundsMap.size(); i++) {
            MediaPlayer player = soundsMap.valueAt(i);
            if (player != null) {
                player.release();
            }
        }
        soundsMap.clear();
    }

    private void playSound(int sound) {
        MediaPlayer player = soundsMap.get(sound);
        if (player != null) {
            // A sound that is already playing is not restarted, so two shots in quick succession
            // can produce a single swoosh.
            if (!player.isPlaying()) {
                player.start();
            }
        }
    }

    private void askToCancel() {
        // No dialog is shown while the activity is finishing, which avoids a fragment transaction
        // on a closing screen.
        if (!getActivity().isFinishing()) {
            STMessageDialogFragment dialogFragment = new ConfirmCancelDialogFragment();
            dialogFragment.setArguments(new STMessageDialogFragment.Configurator(1)
                    .setMessage(getString(R.string.cancel_training_message))
                    .setPositiveButtonText(getString(R.string.yes_btn))
                    .setNegativeButtonText(getString(R.string.no_btn))
                    .buildArguments());
            // Not cancelable, so the user has to answer yes or no.
            dialogFragment.setCancelable(false);
            dialogFragment.show(getChildFragmentManager(), null);
        }
    }

    private void onTrainShot() {
        // The count rises first so that the image and percentage include this shot. Shots 1 to 4
        // play the swoosh, and shot 5 plays the air horn and schedules the finish. A count above 5
        // matches neither branch and only updates the text.
        currentShot++;
        updateUI();
        if (currentShot < MAX_SHOTS) {
            playSound(SOUND_MAKE);
        } else if (currentShot == MAX_SHOTS) {
            playSound(SOUND_TRAIN_ENDED);
            // The 3000 ms delay lets the end sound play before the screen changes.
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The fragment may be detached during the delay; the isAdded check keeps
                    // getActivity from returning null inside the block.
                    if (isAdded()) {
                        STSharedPreferences.getInstance(ActiveTrainFragment.this.getActivity()).setTrainCompleted(true);

                        FragmentContainerActivity.Builder.newInstance(ActiveTrainFragment.this.getActivity(), TrainingCompleteFragment.class)
                                .setHasActionBar(false)
                                .startActivity();
                        // The training activity is finished so that back from the completion
                        // screen does not return to it.
                        ActiveTrainFragment.this.getActivity().finish();
                    }
                }
            }, 3000);
        }
    }

    private void updateUI() {
        if (currentShot == 0) {
            shotProgressImageView.setImageResource(R.drawable.training_active_progress_0);
        } else if (currentShot == 1) {
            shotProgressImageView.setImageResource(R.drawable.training_active_progress_1);
        } else if (currentShot == 2) {
            shotProgressImageView.setImageResource(R.drawable.training_active_progress_2);
        } else if (currentShot == 3) {
            shotProgressImageView.setImageResource(R.drawable.training_active_progress_3);
        } else if (currentShot == 4) {
            shotProgressImageView.setImageResource(R.drawable.training_active_progress_4);
        } else if (currentShot == 5) {
            shotProgressImageView.setImageResource(R.drawable.training_active_progress_5);
        }

        // The percentage is the share of MAX_SHOTS done, truncated to int: for 3 shots, 3 * 1.0 /
        // 5 = 0.6, and times 100 gives 60. The 1.0 forces floating-point division, because integer
        // division would give 0 for any count below 5.
        shotProgressView.setText(getString(R.string.train_shooting_progress, (int) ((currentShot * 1.0 / MAX_SHOTS) * 100)));
    }


    private void cancelTraining() {
        // The sensor service is told to stop training before the screen closes.
        sensorService.cancelTraining();
        getActivity().finish();
    }

    public static class ConfirmCancelDialogFragment extends STMessageDialogFragment {

        @Override
        protected void onPositiveClicked() {
            // The dialog is shown with this fragment's child fragment manager, so its parent is
            // the ActiveTrainFragment; the null check covers a dialog that has no parent.
            ActiveTrainFragment parentFragment = (ActiveTrainFragment) getParentFragment();
            if (parentFragment != null) {
                parentFragment.cancelTraining();
            }
        }

        @Override
        protected void onNegativeClicked() {
            //do nothing.
        }
    }
}
