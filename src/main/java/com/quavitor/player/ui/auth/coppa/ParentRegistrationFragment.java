/*
 * Parent registration form built on the shared base. Once the user is logged in, it waits for the
 * app's initial data and then moves on to child registration in login mode. On resume, a logged-in
 * user goes straight on if data is already loaded; otherwise a loading indicator shows while a
 * local broadcast receiver waits for the data-loaded or loading-error action. API results are
 * routed by request code: a login result triggers a current-user request, and that result
 * registers the receiver and starts a server refresh. The receiver is unregistered in onPause.
 */
package com.quavitor.player.ui.auth.coppa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.App;
import com.quavitor.player.AppDataLoadManager;
import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.GetUserMeRequest;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;

public class ParentRegistrationFragment extends COPPARegistrationFragment {
    private static final int REQUEST_SIGN_UP = 1;
    private static final int REQUEST_LOGIN = 2;
    private static final int REQUEST_USER_ME = 3;
    /**
     * Shared by all instances and filled once in the static block with the two load-result actions
     * the receiver handles.
     */
    private static final IntentFilter INTENT_FILTER_INITIAL_DATA_LOADING = new IntentFilter();
    private AppDataLoadManager loadManager;
    private BroadcastReceiver initialDataLoadingBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("ACTION_INITIAL_DATA_LOADED".equals(intent.getAction())) {
                // Moves on only if the user is still logged in when the load finishes.
                if(STSharedPreferences.getInstance(getActivity()).isLoggedIn()) {
                    gotoNextScreen();
                }
            } else if("ACTION_INITIAL_DATA_LOADING_ERROR".equals(intent.getAction())) {
                // Shows the loading-error dialog on this fragment's own fragment manager, without
                // stopping the indicator.
                new AppDataLoadManager.LoadingErrorDialogFragment()
                        .show(getFragmentManager(), null);
            }
        }
    };

    static {
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADED");
        INTENT_FILTER_INITIAL_DATA_LOADING.addAction("ACTION_INITIAL_DATA_LOADING_ERROR");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadManager = App.getInstance().getAppDataLoadManager();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageLbl = (TextView) view.findViewById(R.id.message_lbl);
        messageLbl.setText(R.string.parent_registration_message_lbl);
        createAccountBtn.setText(R.string.create_account_btn);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(STSharedPreferences.getInstance(getActivity()).isLoggedIn()) {
            // If data is already loaded, it skips waiting.
            if(loadManager.isDataLoaded()) {
                gotoNextScreen();
            } else {
                startLoadingIndicator();
                // Registers before any refresh starts so the completion broadcast is not missed.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(initialDataLoadingBroadcastReceiver,
                        INTENT_FILTER_INITIAL_DATA_LOADING);
                // Starts a refresh only when none is running, so an ongoing load is joined rather
                // than started twice.
                if(!loadManager.isLoading()) {
                    loadManager.refreshFromServer();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pairs with registration in onResume or after the user request. Broadcasts sent while
        // paused are missed, but onResume checks the load state again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initialDataLoadingBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void createAccount() {
        startLoadingIndicator();
        // Field values are read but no sign-up request is sent
        String username = userNameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String fname = firstNameField.getText().toString();
        String lname = lastNameField.getText().toString();

    }

    protected void onSignedUp() {
        startLoadingIndicator();
        throw new RuntimeException("Not supported yet.");
    }

    /**
     * Stops the indicator, opens child registration in login mode at the top of the stack, and
     * finishes this activity.
     */
    private void gotoNextScreen() {
        stopLoadingIndicator();
        new FragmentContainerActivity.Builder(getActivity(), ChildRegistrationFragment.class)
                .setFragmentArguments(ChildRegistrationFragment.createArguments(true))
                .setActivityTitle(getString(R.string.child_registration_activity_title))
                .setStartOnTop(true)
                .startActivity();
        getActivity().finish();
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle resultBundle, Bundle params) {
        if(requestCode == REQUEST_SIGN_UP) {
            stopLoadingIndicator();
            onSignedUp();
        } else if(requestCode == REQUEST_LOGIN) {
            // After login, fetches the current user before loading app data.
            getAPICallManager().callAPIRequest(REQUEST_USER_ME, GetUserMeRequest.class, null);
        } else if(requestCode == REQUEST_USER_ME) {
            // As in onResume, the receiver is registered before the refresh so the completion
            // broadcast reaches it.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(initialDataLoadingBroadcastReceiver,
                    INTENT_FILTER_INITIAL_DATA_LOADING);
            loadManager.refreshFromServer();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle extra) {
        if(requestCode == REQUEST_LOGIN || requestCode == REQUEST_SIGN_UP) {
            stopLoadingIndicator();
            showError(errorMessage);
        } else if(requestCode == REQUEST_USER_ME) {
            // A failed current-user fetch clears the stored user data before the error is
            // reported.
            STSharedPreferences.getInstance(getActivity()).clearAllUserData();
            stopLoadingIndicator();
            showError(errorMessage);
        }
    }
}
