/*
 * Changes a child account's password, identified either by user name or by user id. When only an
 * id is given, a cached-data loader fetches the child User and takes its login as the user name.
 * Until then a loading indicator covers the view. The request sends a null current password, so
 * the current-password field is hidden and not validated.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quavitor.player.R;
import com.quavitor.player.model.User;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.network.api.requests.ChangeChildPasswordRequest;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.ui.LoadingIndicator;

public class ChangeChildUserPasswordFragment extends ChangePasswordFragment {
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_USER_ID = "ARG_USER_ID";

    private static final int REQUEST_CHANGE_PASSWORD = 1;

    /**
     * Use one of the two factories. onCreate checks the name first and falls back to the id only
     * when no name is present.
     */
    public static Bundle createArguments(String userName) {
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        return args;
    }

    public static Bundle createArguments(long userId) {
        Bundle args = new Bundle();
        args.putLong(ARG_USER_ID, userId);
        return args;
    }

    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, so the fragment needs arguments from a createArguments
        // method.
        userName = getArguments().getString(ARG_USER_NAME, null);
        if (userName == null) {
            // A missing id reads as 0 by Bundle's default.
            long userId = getArguments().getLong(ARG_USER_ID);
            // Loader id 0 is the only loader in this fragment. On success it clears the indicator
            // started in onViewCreated and sets userName.
            getLoaderManager().initLoader(0, null, new CachedDataLoadCallback<User>(getContext(), new UserModel.ChildDataOperationSet(userId)) {
                @Override
                public void onOperationSuccess(User data) {
                    LoadingIndicator.stop(ChangeChildUserPasswordFragment.this.getView());
                    userName = data.getLogin();
                }

                @Override
                public void onOperationFailed(Throwable e) {
                    // A failed load reports the error, then leaves the screen, because there is no
                    // name to send.
                    ExceptionsHandler.handleUserAwareExceptionNew(ChangeChildUserPasswordFragment.this.getContext(), e, "Can't load data: ");
                    ChangeChildUserPasswordFragment.this.getActivity().onBackPressed();
                }

                @Override
                public void onDataRefreshFailed(Throwable e) {
                    //TODO: handle
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hidden because the child request passes null for the current password.
        currentPasswordField.setVisibility(View.GONE);

        // onCreate runs first, so a null name here means the loader has not yet delivered the
        // user.
        if (userName == null) {
            LoadingIndicator.start(view);
        }
    }

    @Override
    protected void changePassword() {
        if (isValidInputs()) {
            startLoadingIndicator();
            getAPICallManager().callAPIRequest(REQUEST_CHANGE_PASSWORD, ChangeChildPasswordRequest.class, ChangeChildPasswordRequest.createArguments(
                    userName, null, newPasswordField.getText().toString()));
        }
    }

    /**
     * Unlike the active-user version, this one skips the current password. It requires a non-empty
     * new password that matches the confirmation.
     */
    private boolean isValidInputs() {
        if (TextUtils.isEmpty(newPasswordField.getText())) {
            showError(R.string.new_password_error);
            return false;
        }

        if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            showError(R.string.confrim_password_error);
            return false;
        }

        return true;
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle data, Bundle response) {
        if (requestCode == REQUEST_CHANGE_PASSWORD) {
            stopLoadingIndicator();
            showMessage(R.string.password_changed);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String error, Bundle data) {
        if (requestCode == REQUEST_CHANGE_PASSWORD) {
            stopLoadingIndicator();
            showError(error);
        }
    }
}
