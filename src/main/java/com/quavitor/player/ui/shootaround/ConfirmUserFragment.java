/*
 * Shows a "connecting user" screen for one sensor device passed in through createArguments, and
 * ends its host activity with a result. onCreate registers a SensorService listener, and onResume
 * starts doSearch, which posts onConnected after 3000 ms. A success result shows a non-cancelable
 * success dialog, which calls finish three seconds later to return RESULT_OK with the device. A
 * failure result shows a retry/cancel dialog. The cancel button, the back key and that dialog's
 * negative button all end with RESULT_CANCELED. The two nested dialogs reach this fragment through
 * getParentFragment, so they must be shown on its child fragment manager.
 */
package com.quavitor.player.ui.shootaround;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.sensorlibrary.MultiplayerSensorDevice;
import com.quavitor.player.sensorlibrary.SensorService;
import com.quavitor.player.ui.STBaseFragment;

import java.util.List;

public class ConfirmUserFragment extends STBaseFragment {

    /**
     * Argument key holding the parcelable device; onViewCreated and the listener read the device
     * without a null check, so callers must build arguments with createArguments.
     */
    private static final String ARG_BLE_USER = "ARG_BLE_USER";

    /**
     * Result extra under which finish returns the confirmed device to the calling activity.
     */
    public static final String RESULT_EXTRA_MULTIPLAYER_SENSOR_DEVICE = "RESULT_EXTRA_MULTIPLAYER_SENSOR_DEVICE";

    private MultiplayerSensorDevice playerSensorDevice;

    /**
     * Tag that lets finish find and dismiss the success dialog it showed earlier.
     */
    public static final String SUCCESS_CONFIRMATION_MESSAGE_DIALOG_TAG = "SUCCESS_CONFIRMATION_MESSAGE_DIALOG_TAG";

    public static Bundle createArguments(MultiplayerSensorDevice sensorDevice) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_BLE_USER, sensorDevice);

        return bundle;
    }

    /**
     * Created on the thread that builds the fragment, normally the main thread, so posted
     * runnables touch views there.
     */
    private Handler testHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ARG_BLE_USER)) {
            playerSensorDevice = getArguments().getParcelable(ARG_BLE_USER);
        }

        // Replaces whatever multiplayer listener the service had; only the connection-attempt
        // callback does anything here.
        SensorService.getSensorService(getActivity()).setMyMultiplayerListener(new SensorService.MultiplayerListener() {
            @Override
            public void onFoundMultiplayerDevices(List<MultiplayerSensorDevice> devicesAdded) {

            }

            @Override
            public void onTriedToConnectDevice(String deviceAddress, boolean success) {
                // Results for other devices are ignored: the reported address is compared with
                // this device's peripheral name, and only a match reaches onConnected or
                // onConfirmationFailed.
                if (deviceAddress.equals(playerSensorDevice.getSensorPeripheralObject().getName()))  {
                    if (success) {
                        onConnected();
                    } else {
                        onConfirmationFailed();
                    }
                }
            }

            @Override
            public void onShotMadebyUser(String userName) {

            }

            @Override
            public void onShotTakenbyUser(String userName) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The up arrow is hidden so leaving goes only through cancel or back, both of which set a
        // result.
        setHasOptionsMenu(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirm_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.progress_message)).setText(getString(R.string.multi_player_connect_user_progress_message, playerSensorDevice.getUserName()));
        ((Button) view.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        // Without touch-mode focus the root view never receives key events, so the back listener
        // below would not run.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP makes one press cancel once; returning true consumes
                // it so the default back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onCancel();

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        doSearch();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops a pending delayed onConnected so it cannot fire while paused; onResume posts a new
        // one.
        testHandler.removeCallbacksAndMessages(null);
    }

    private void doSearch() {
        // Simulates a successful connection after a delay
        testHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onConnected();
            }
        }, 3000);
    }

    private void onConnected() {
        DialogFragment dialogFragment = new ConfirmationSuccessDialogFragment();
        // Not cancelable, so back or an outside touch cannot close it before its own timer calls
        // finish.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getChildFragmentManager(), SUCCESS_CONFIRMATION_MESSAGE_DIALOG_TAG);
    }

    private void finish() {
        // Dismisses the success dialog before finishing; when finish is reached through that
        // dialog's timer, its dismiss override also clears the timer.
        DialogFragment dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(SUCCESS_CONFIRMATION_MESSAGE_DIALOG_TAG);
        if (dialogFragment != null){
            dialogFragment.dismiss();
        }

        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_MULTIPLAYER_SENSOR_DEVICE, playerSensorDevice);

        // RESULT_OK plus the device extra is the only success path; every other exit sets
        // RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void onCancel () {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private void onConfirmationFailed() {
        Bundle bundle = new STMessageDialogFragment.Configurator(1)
                .setMessage(getString(R.string.multi_player_failed_confirm_user_dialog_message))
                .setExtraMessage(getString(R.string.multi_player_failed_confirm_user_dialog_extra_message, playerSensorDevice.getUserName()))
                .setPositiveButtonText(getString(R.string.try_again_btn))
                .setNegativeButtonText(getString(android.R.string.cancel))
                .buildArguments();

        ConfirmationFailedDialogFragment dialogFragment = new ConfirmationFailedDialogFragment();
        dialogFragment.setArguments(bundle);
        dialogFragment.setCancelable(false);
        // Shown on the child manager because the dialog casts getParentFragment to this class to
        // call back.
        dialogFragment.show(getChildFragmentManager(), null);
    }

    /**
     * Retry/cancel dialog for a failed confirmation: positive reruns doSearch on the parent,
     * negative cancels the whole screen.
     */
    public static class ConfirmationFailedDialogFragment extends STMessageDialogFragment {

        private ConfirmUserFragment confirmUserFragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Resolved in onCreate; this works only while the dialog is a child of
            // ConfirmUserFragment, otherwise the cast fails.
            confirmUserFragment = (ConfirmUserFragment) getParentFragment();
        }

        @Override
        protected void onPositiveClicked() {
            confirmUserFragment.doSearch();
        }

        @Override
        protected void onNegativeClicked() {
            confirmUserFragment.onCancel();
        }
    }

    public static class ConfirmationSuccessDialogFragment extends DialogFragment {
        private ConfirmUserFragment confirmUserFragment;

        /**
         * Runs the auto-close timer on the main thread, independent of the parent's handler.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            confirmUserFragment = (ConfirmUserFragment) getParentFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View messageView = View.inflate(getActivity(), R.layout.multiplayer_user_confirmed_dialog, null);

            // Content comes only from the inflated layout; no buttons are added, so the dialog
            // closes only through the timer and finish.
            return new AlertDialog.Builder(getActivity())
                    .setView(messageView)
                    .setCancelable(false)
                    .create();
        }

        @Override
        public void onPause() {
            super.onPause();

            // Stops the pending finish while paused; onResume posts it again with a fresh 3000 ms
            // delay.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void dismiss() {
            super.dismiss();

            // Clears the timer after dismissal so finish cannot run a second time for a dialog
            // that is already gone.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onResume() {
            super.onResume();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    confirmUserFragment.finish();
                }
            }, 3000);
        }
    }
}
