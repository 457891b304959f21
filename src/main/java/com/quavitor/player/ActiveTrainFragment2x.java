/*
 * Runs a shot-training screen that counts successful shots reported by the sensor service's
 * training listener. Each shot raises the performance image's level and plays a sound. The fifth
 * shot plays the end horn, and 3000 ms later the screen marks training completed and adds a
 * completion child fragment. The cancel button, or the back key on it, opens a confirm dialog
 * whose positive answer cancels training and finishes the activity. Sounds are loaded in onStart
 * and released in onStop, and the shot count survives recreation through the saved instance state.
 */
package com.quavitor.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.utils.MediaUtils;
import com.quavitor.player.utils.STSharedPreferences;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class ActiveTrainFragment2x extends Fragment {
    private static final String TAG = ActiveTrainFragment2x.class.getName();
    private static final String KEY_SHOT_NUMBER = "KEY_SHOT_NUMBER";

    /**
     * Static, so every instance shares it; each onCreate reassigns it and installs its own
     * training listener.
     */
    private static SensorService sensorService;
    /**
     * Number of successful shots so far; starts at 0 and is restored from the saved bundle after
     * recreation.
     */
    private int currentShot = 0;
    private Handler handler = new Handler();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SHOT_NUMBER, currentShot);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorService = SensorService.getSensorService(getActivity());
        // After a rotation with 3 shots made, the count resumes at 3 rather than resetting to 0.
        currentShot = savedInstanceState != null ? savedInstanceState.getInt(KEY_SHOT_NUMBER) : currentShot;
        // Only the successful-shot callback acts; it is posted to the UI thread before touching
        // views and is dropped when the fragment has no activity.
        sensorService.setMyTrainingListener(new SensorService.trainingListener() {
            @Override
            public void onTrainingShotSuccessful() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTrainShot();
                        }
                    });
                }
            }

            @Override
            public void onTrainingShotDetectedAtNet() {

            }

            @Override
            public void onTrainingCancelled() {
            }

            @Override
            public void onTrainingCompleted() {
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the listener so sensor callbacks stop reaching this destroyed fragment.
        sensorService.setMyTrainingListener(null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_active_train_2x, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.setup_sensor_free_throw_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askToCancel();
            }
        });
        // A view's key listener fires only while that view has focus; a back-key release asks to
        // cancel and consumes the event, and other keys pass on.
        view.findViewById(R.id.setup_sensor_free_throw_cancel_button).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    askToCancel();
                    return true;
                }
                return false;
            }
        });

        // The count restored in onCreate could not be shown then, because the view did not yet
        // exist.
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Players exist only between onStart and onStop; outside that window the map is empty and
        // playSound does nothing.
        SoundsHelper.initSounds(getContext());
    }

    @Override
    public void onStop() {
        SoundsHelper.releaseSounds();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start whistle plays on every resume, including a return from the background.
        SoundsHelper.playSound(SoundsHelper.SOUND_START);
    }


    /**
     * Shots 1 to 4 play the make sound. On the fifth, the end horn plays and the completion
     * screen is added 3000 ms later.
     */
    private void onTrainShot() {
        // Example: at the fifth shot the count becomes 5, the image is set to level 5 and the horn
        // plays; a sixth shot makes the count 6, which plays nothing and leaves the image
        // unchanged.
        currentShot++;
        updateUI();
        if (currentShot < 5) {
            SoundsHelper.playSound(SoundsHelper.SOUND_MAKE);
        } else if (currentShot == 5) {
            SoundsHelper.playSound(SoundsHelper.SOUND_TRAIN_ENDED);
            // The handler was created with the fragment, so this runnable runs on that thread's
            // looper; the isAdded check skips completion if the fragment was removed during the 3
            // s wait.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()) {
                        if (getActivity() != null) {
                            STSharedPreferences.getInstance(getActivity()).setTrainCompleted(true);
                            FragmentSwitchHelper.addChild(ActiveTrainFragment2x.this, new TrainCompleteFragment2x(), R.id.training_complete_con);
                        }
                    }
                }
            }, 3000);
        }
    }

    private void askToCancel(){
        // Skips the dialog when there is no activity or it is already finishing.
        if(getActivity() != null && !getActivity().isFinishing()) {
            ConfirmCancelDialogFragment dialog = new ConfirmCancelDialogFragment();
            dialog.setArguments(new STMessageDialogFragment.Configurator(1)
                    .setMessage(getString(R.string.cancel_training_message))
                    .setPositiveButtonText(getString(R.string.yes_btn))
                    .setNegativeButtonText(getString(R.string.no_btn))
                    .buildArguments());
            // Not cancelable, so only the yes or no button dismisses the dialog.
            dialog.setCancelable(false);
            // Showing it through the child fragment manager is what lets the dialog reach this
            // fragment through getParentFragment.
            dialog.show(getChildFragmentManager(), null);
        }
    }

    private void cancelTraining(){
        sensorService.cancelTraining();
        if(getActivity() != null) {
            getActivity().finish();
        }
    }

    private void updateUI() {
        View view = getView();
        if(view != null) {
            // Image levels 0 to 5 are applied; any higher count leaves the last level in place.
            if(currentShot < 6) {
                ((ImageView) view.findViewById(R.id.free_throw_user_performance_image)).setImageLevel(currentShot);
            }
        }
    }

    public static class ConfirmCancelDialogFragment extends STMessageDialogFragment {
        @Override
        protected void onPositiveClicked() {
            // The cast holds because askToCancel shows this dialog only as a child of
            // ActiveTrainFragment2x.
            ActiveTrainFragment2x parentFragment = (ActiveTrainFragment2x) getParentFragment();
            if (parentFragment != null) {
                parentFragment.cancelTraining();
            }
        }

        @Override
        protected void onNegativeClicked() {

        }
    }

    private static class SoundsHelper{
        private static final int SOUND_START = 1;
        private static final int SOUND_MAKE = 2;
        private static final int SOUND_TRAIN_ENDED = 3;

        /**
         * Static map from the three sound codes to players, shared by all instances of the screen.
         */
        private static SparseArray<MediaPlayer> soundsMap = new SparseArray<>();

        private static void initSounds(Context context){
            soundsMap.put(SOUND_START, MediaUtils.createPlayerForRaw(context, R.raw.whistle_sound));
            soundsMap.put(SOUND_TRAIN_ENDED, MediaUtils.createPlayerForRaw(context, R.raw.air_horn));
            soundsMap.put(SOUND_MAKE, MediaUtils.createPlayerForRaw(context, R.raw.swoosh_sound));
        }

        private static void releaseSounds(){
            // Releases every stored player, skipping null entries, then clears the map so later
            // playSound calls find nothing until initSounds runs again.
            for(int i = 0; i < soundsMap.size(); i++) {
                MediaPlayer player = soundsMap.valueAt(i);
                if(player != null) {
                    player.release();
                }
            }
            soundsMap.clear();
        }

        private static void playSound(int soundCode){
            MediaPlayer player = soundsMap.get(soundCode);
            // A sound that is still playing is not restarted, so a second shot during the swoosh
            // stays silent.
            if(player != null && !player.isPlaying()) {
                player.start();
            }
        }
    }
}
