/*
 * Changes the signed-in user's password. It validates the three fields inherited from
 * ChangePasswordFragment, then sends the stored user name with the current and new passwords. On
 * success it shows a message and goes back; on failure it shows the server error.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.ChangePasswordRequest;
import com.quavitor.player.utils.STSharedPreferences;

public class ChangeActiveUserPasswordFragment extends ChangePasswordFragment {
    private static final int REQUEST_CHANGE_PASSWORD = 1;

    @Override
    protected void changePassword() {
        if (isValidInputs()) {
            startLoadingIndicator();
            // The user name comes from shared preferences, not from any field on screen.
            getAPICallManager().callAPIRequest(REQUEST_CHANGE_PASSWORD, ChangePasswordRequest.class, ChangePasswordRequest.createArguments(
                    STSharedPreferences.getInstance(getActivity()).getUserName(), currentPasswordField.getText().toString(), newPasswordField.getText().toString()));
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing that one error. Example: with
     * current "a", new "abc" and confirm "abd", only confrim_password_error is shown.
     */
    private boolean isValidInputs() {
        if (TextUtils.isEmpty(currentPasswordField.getText())) {
            showError(R.string.current_password_error);
            return false;
        }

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

    /**
     * Results for other request codes are ignored.
     */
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
