/*
 * Lets the user set a new password using a username and a reset code, both of which can arrive
 * prefilled through arguments built by createArguments. On tap, the four fields are checked in
 * order, and if all pass a ResetPasswordRequest is sent through the API call manager while a
 * loading indicator shows. On success the indicator stops and the screen goes back; on failure it
 * stops and the message is shown. Argument keys come from a private enum, so the code that writes
 * them and the code that reads them use the same strings.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavitor.player.QuaviTorConstants;
import com.quavitor.player.R;
import com.quavitor.player.network.api.requests.ResetPasswordRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.StringUtils;
import com.quavitor.player.utils.ViewUtils;

public class ResetPasswordFragment extends STAPIFragment {
    private final int REQUEST_RESET_PASSWORD = 1;

    /**
     * Factory that attaches the bundle from createArguments before returning the fragment.
     */
    public static ResetPasswordFragment createWithArguments(String userName, String code) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(ResetPasswordFragment.createArguments(userName, code));
        return fragment;
    }

    public static Bundle createArguments(String userName, String code) {
        Bundle args = new Bundle();
        args.putString(ResetPasswordFragmentArgument.USER_NAME.getKey(), userName);
        args.putString(ResetPasswordFragmentArgument.RESET_CODE.getKey(), code);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password2x, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, the fields keep whatever the inflated layout gives them.
        if (args != null) {
            parseArguments(args, view);
        }

        view.findViewById(R.id.reset_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation shows at most one error and sends nothing if any field fails.
                if (isValidInputs()) {
                    startLoadingIndicator();
                    // Fields are read from the view again at send time, in the order username,
                    // code, new password.
                    getAPICallManager().callAPIRequest(REQUEST_RESET_PASSWORD,
                            ResetPasswordRequest.class,
                            ResetPasswordRequest.createArguments(
                                    getInputFieldText(view, R.id.username_field),
                                    getInputFieldText(view, R.id.code_field),
                                    getInputFieldText(view, R.id.password_field)
                            ));
                }
            }
        });
    }

    /**
     * Prefills only the code and username; both password fields are left for the user to type.
     */
    private void parseArguments(Bundle args, View view) {
        String code = args.getString(ResetPasswordFragmentArgument.RESET_CODE.getKey());
        String userName = args.getString(ResetPasswordFragmentArgument.USER_NAME.getKey());

        ViewUtils.setText(view, R.id.code_field, code);
        ViewUtils.setText(view, R.id.username_field, userName);
    }

    private String getInputFieldText(View view, int fieldId) {
        return StringUtils.textToString(ViewUtils.getText(view, fieldId));
    }

	private boolean isValidInputs() {
		View view = getView();
		// Short-circuit order means only the first failing field reports: a blank username with a
		// short password shows just the username error, and a null view returns false with no
		// error.
		return view != null && isUserNameFieldValid(view) && isCodeFieldValid(view) &&
				isPasswordFieldValid(view) && isConfirmPasswordFieldValid(view);
	}

	private boolean isUserNameFieldValid(View view) {
		boolean isInvalid = TextUtils.isEmpty(getInputFieldText(view, R.id.username_field));
		if (isInvalid) {
			showError(R.string.username_error);
		}
		return !isInvalid;
	}

	private boolean isCodeFieldValid(View view) {
		boolean isInvalid = TextUtils.isEmpty(getInputFieldText(view, R.id.code_field));
		if (isInvalid) {
			showError(R.string.code_error);
		}
		return !isInvalid;
	}

	private boolean isPasswordFieldValid(View view) {
		String password = getInputFieldText(view, R.id.password_field);
		// A blank password gets the empty-field message, while a non-empty one shorter than
		// MIN_PASSWORD_LENGTH gets the length message; both fail.
		boolean isInvalid = TextUtils.isEmpty(password) || password.length() < QuaviTorConstants.MIN_PASSWORD_LENGTH;
		if (TextUtils.isEmpty(password)) {
			showError(R.string.password_error);
		} else if (password.length() < QuaviTorConstants.MIN_PASSWORD_LENGTH) {
			showError(R.string.password_length_error);
		}
		return !isInvalid;
	}

	private boolean isConfirmPasswordFieldValid(View view) {
		// Fails when the confirmation is blank or does not exactly equal the password field.
		boolean isInvalid = TextUtils.isEmpty(getInputFieldText(view, R.id.confirm_password_field))
				|| !getInputFieldText(view, R.id.confirm_password_field)
				.equals(getInputFieldText(view, R.id.password_field));
		if (isInvalid) {
			showError(R.string.confrim_password_error);
		}
		return !isInvalid;
	}

	@Override
	public void onAPICallSucceeded(int requestId, Bundle responseData, Bundle callArgs) {
		switch (requestId) {
			case REQUEST_RESET_PASSWORD:
				stopLoadingIndicator();
				// Going back leaves the reset screen once the server accepts the request.
				getActivity().onBackPressed();
				break;
		}
	}

	@Override
	public void onAPICallFailed(int requestId, String message, Bundle callArgs) {
		switch (requestId) {
			case REQUEST_RESET_PASSWORD:
				stopLoadingIndicator();
				// The message is the one passed in by the API call manager's failure callback.
				showError(message);
				break;
		}
	}

    /**
     * Shared keys keep createArguments and parseArguments in step; toString returns the key
     * itself.
     */
    private enum ResetPasswordFragmentArgument {
        USER_NAME("USER_NAME"),
        RESET_CODE("RESET_CODE");

        private String key;

        ResetPasswordFragmentArgument(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return getKey();
        }
    }
}
