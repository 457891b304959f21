/*
 * Collects a username and password, checks that both are non-empty, and signs in in two stages.
 * First a CredentialsAuthorizationLoader checks the credentials; on success a GetUserMeRequest is
 * sent through the API call manager under REQUEST_USER_ME. When that request succeeds, the user is
 * registered with Intercom, and gotoNextScreen chooses the next activity if the stored preferences
 * report a logged-in user. If it fails, stored user data is cleared and the error is shown.
 * onStart also skips straight to the next screen when the preferences already mark the user as
 * logged in.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.WelcomeScreenActivity2x;
import com.quavitor.player.model.CredentialsAuthorizationLoader;
import com.quavitor.player.network.BadCredentialsException;
import com.quavitor.player.network.api.requests.GetUserMeRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

public class LoginFragment extends STAPIFragment {
    /**
     * Id checked in the API callbacks to pick out this request's results.
     */
    private static final int REQUEST_USER_ME = 2;

    private EditText userNameField;
    private EditText passwordField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameField = (EditText) view.findViewById(R.id.username_field);
        passwordField = (EditText) view.findViewById(R.id.password_field);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key on the password keyboard submits like the login button; returning
                // false leaves the event unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                return false;
            }
        });

        view.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder(getActivity(), ForgotPasswordFragment.class)
                        .setActivityTitle(getString(R.string.forgot_password_activity_title)).startActivity();
            }
        });
        view.findViewById(R.id.forgot_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder(getActivity(), ForgotUsernameFragment.class)
                        .setActivityTitle(getString(R.string.forgot_username_activity_title)).startActivity();
            }
        });
        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        if (isValidInputs()) {
            // Loader id 0 is reused for every attempt, and initLoader would return an existing
            // loader with that id, which is why onLoadFinished destroys it.
            getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
                @Override
                public Loader<Object> onCreateLoader(int id, Bundle args) {
                    // Field text is read when the loader is created, so it reflects the input at
                    // the moment of the tap.
                    return new CredentialsAuthorizationLoader(getContext(),
                        userNameField.getText().toString(),
                        passwordField.getText().toString());
                }

                @Override
                public void onLoadFinished(Loader<Object> loader, Object data) {
                    // Destroying the loader makes the next attempt create a fresh one with the
                    // current credentials instead of delivering this result again.
                    getLoaderManager().destroyLoader(loader.getId());

                    // Result contract: null means the credentials were accepted; otherwise the
                    // value is an exception, where BadCredentialsException maps to a fixed message
                    // and any other exception shows its own message.
                    if (data == null) {
                        getAPICallManager().callAPIRequest(REQUEST_USER_ME, GetUserMeRequest.class, null);
                    } else if (data instanceof BadCredentialsException) {
                        showError(R.string.message_bad_credentials);
                    } else {
                        showError(((Exception) data).getMessage());
                    }
                }

                @Override
                public void onLoaderReset(Loader<Object> loader) {
                    // Nothing to do.
                }
            });
        }
    }

    /**
     * The username is checked first, so when both fields are empty only the username error
     * appears.
     */
    private boolean isValidInputs() {
        String userName = userNameField.getText().toString();
        String password = passwordField.getText().toString();

        if (TextUtils.isEmpty(userName)) {
            showError(R.string.username_error);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            showError(R.string.password_error);
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If user is already logged in - go to next screen.
        if (STSharedPreferences.getInstance(getActivity()).isLoggedIn()) {
            gotoNextScreen();
        }
    }

    @Override
    public void onAPICallSucceeded(int requestId, Bundle responseData, Bundle callArgs) {
        switch (requestId) {
            case REQUEST_USER_ME:
                // Tracked only once the user profile request has succeeded, not on every tap of
                // the button.
                Mixpanel.track("User clicks Sign In");
                // Set current user into Intercom SDK.
                STSharedPreferences pref = STSharedPreferences.getInstance(getActivity());
                // Identifies the user to Intercom by the stored user id, converted to a string.
                Intercom.client().registerIdentifiedUser(
                    new Registration().withUserId(String.valueOf(pref.getUserID())));

                // Navigation happens only if the preferences mark the user as logged in at this
                // point; otherwise the screen stays.
                if (STSharedPreferences.getInstance(getActivity()).isLoggedIn()) {
                    gotoNextScreen();
                }
                break;
        }
    }

    @Override
    public void onAPICallFailed(int requestId, String message, Bundle callArgs) {
        switch (requestId) {
            case REQUEST_USER_ME:
                // Stored user data is cleared before the failure message is shown.
                STSharedPreferences.getInstance(getActivity()).clearAllUserData();
                showError(message);
                break;
        }
    }

    private void gotoNextScreen() {
        // Existing users go to MainActivity, or to the sensor welcome screen when sensors still
        // need setup, and this activity finishes. New users get the profile setup screen started
        // on top, and this activity is not finished here.
        if (!STSharedPreferences.getInstance(getActivity()).isNewUser()) {
            if (!STSharedPreferences.getInstance(getActivity()).isNeedSetupSensors()) {
                MainActivity.startActivityOnTop(getActivity());
            } else {
                WelcomeScreenActivity2x.startActivityOnTop(getActivity());
            }
            getActivity().finish();
        } else {
            new FragmentContainerActivity.Builder(getActivity(), SetUpProfileFragment.class)
                    .setActivityTitle(getString(R.string.activity_setup_profile_1_title))
                    .setStartOnTop(true)
                    .startActivity();
        }
    }
}
