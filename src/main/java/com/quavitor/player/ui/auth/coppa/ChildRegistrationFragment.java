/*
 * Child sign-up form built on the shared registration base. After the common checks it also
 * requires a well-formed email, then sends a child sign-up API request. On success it either opens
 * a success screen or shows a message, then finishes. A login-mode flag from the arguments decides
 * which success path runs and where cancelling leads. Cancelling through the action bar button or
 * the back key goes through a confirmation dialog, which is a child fragment that reaches this
 * fragment as its parent.
 */
package com.quavitor.player.ui.auth.coppa;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.model.User;
import com.quavitor.player.network.api.requests.ChildSignUpRequest;
import com.quavitor.player.ui.auth.SetUpProfileFragment;
import com.quavitor.player.ui.profile.ChildRegistrationSuccessFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class ChildRegistrationFragment extends COPPARegistrationFragment {
    /**
     * Read in onCreate; isLoginMode stays false when no arguments were given.
     */
    private static final String ARG_IS_LOGIN_MODE = "ARG_IS_LOGIN_MODE";
    private static final int REQUEST_CHILD_SIGN_UP = 1;

    private boolean isLoginMode;

    /**
     * Builds the fragment arguments; ParentRegistrationFragment passes true when it continues here
     * after the parent is logged in.
     */
    public static Bundle createArguments(boolean isLoginMode) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LOGIN_MODE, isLoginMode);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            isLoginMode = getArguments().getBoolean(ARG_IS_LOGIN_MODE);
        }
        // Sets the left action bar button to a cancel action that asks for confirmation instead of
        // leaving at once.
        getSTActivity().setLeftActionBarButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askToCancelChildRegistration();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the up and home affordances, leaving cancel and back as the exits, both of which
        // are confirmed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageLbl = (TextView) view.findViewById(R.id.message_lbl);
        messageLbl.setText(R.string.child_registration_message_lbl);
        createAccountBtn.setText(R.string.sign_up_child_button);

        // The root view must be focusable in touch mode to receive key events through its
        // OnKeyListener.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_UP is handled and consumed; every other event returns
                // false and passes on.
                if(keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    askToCancelChildRegistration();
                    return true;
                }
                return false;
            }
        });
    }

    private void askToCancelChildRegistration() {
        STMessageDialogFragment dialogFragment = new CancelDialogFragment();
        dialogFragment.setArguments(new STMessageDialogFragment.Configurator(REQUEST_CHILD_SIGN_UP)
                .setMessage(getString(R.string.cancel_child_registration_confirmation_message))
                .setPositiveButtonText(getString(R.string.yes_btn))
                .setNegativeButtonText(getString(R.string.no_btn))
                .buildArguments());
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getChildFragmentManager(), null);
    }

    private boolean checkEmail() {
        String email = emailField.getText().toString();
        // The email is checked only here, after the base validation, using the platform email
        // pattern; an empty value fails.
        if(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        showError(R.string.email_error);
        return false;
    }

    @Override
    protected void createAccount() {
        if(checkEmail()) {
            signUpChild();
        }
    }

    private void signUpChild() {
        // The indicator is stopped only on failure; on success the activity finishes instead.
        startLoadingIndicator();
        String username = userNameField.getText().toString();
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String fname = firstNameField.getText().toString();
        String lname = lastNameField.getText().toString();
        getAPICallManager().callAPIRequest(REQUEST_CHILD_SIGN_UP, ChildSignUpRequest.class,
                ChildSignUpRequest.createArguments(username, email, fname, lname, password, dateOfBirth));
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle resultBundle, Bundle params) {
        if(requestCode == REQUEST_CHILD_SIGN_UP) {
            // Reads the created user from the result bundle; only login mode hands it on to the
            // success screen.
            User signedUpUser = (User) resultBundle.getParcelable("RESULT_USER_PROFILE");
            if(isLoginMode) {
                new FragmentContainerActivity.Builder(getActivity(), ChildRegistrationSuccessFragment.class)
                        .setFragmentArguments(ChildRegistrationSuccessFragment.createArguments(signedUpUser))
                        .setActivityTitle(getString(R.string.txtSuccess))
                        .startActivity();
            } else {
                showMessage(R.string.child_registration_success_message);
            }
            // Both modes finish the registration activity after a successful sign-up.
            getActivity().finish();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String errorMessage, Bundle extra) {
        if(requestCode == REQUEST_CHILD_SIGN_UP) {
            stopLoadingIndicator();
            showError(errorMessage);
        }
    }

    public static class CancelDialogFragment extends STMessageDialogFragment {
        /**
         * Set in onCreate from getParentFragment. The cast holds because
         * askToCancelChildRegistration shows the dialog on ChildRegistrationFragment's child
         * fragment manager.
         */
        private ChildRegistrationFragment fragment;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment = (ChildRegistrationFragment) getParentFragment();
        }

        @Override
        protected void onPositiveClicked() {
            // In login mode, yes opens profile setup at the top of the stack; otherwise it
            // finishes the registration activity. The negative handler does nothing here.
            if(fragment.isLoginMode) {
                new FragmentContainerActivity.Builder(getActivity(), SetUpProfileFragment.class)
                        .setActivityTitle(getString(R.string.activity_setup_profile_1_title))
                        .setStartOnTop(true)
                        .startActivity();
            } else {
                fragment.getActivity().finish();
            }
        }

        @Override
        protected void onNegativeClicked() {
        }
    }
}
