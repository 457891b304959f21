/*
 * Two entry points into ResetPasswordFragment. Submit first has the server check the username
 * through CheckUserNameOperation and advances only on success. The reset-code button advances at
 * once with whatever username is typed. An empty username on submit shows an error and sends
 * nothing.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.RestoreCredentialsFlow;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;

public class ForgotPasswordFragment extends Fragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_forgot_password2x, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String username = getUserName();
				// check user name
				if(!TextUtils.isEmpty(username)) {
					// The indicator is stopped only on failure; on success the next fragment takes
					// over the screen.
					LoadingIndicator.start(getView());
					getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<Void>(ForgotPasswordFragment.this, new RestoreCredentialsFlow.CheckUserNameOperation(username)) {
						@Override
						public void onOperationSuccess(Void result) {
							FragmentSwitchHelper.showNextFragment(ForgotPasswordFragment.this, ResetPasswordFragment.createWithArguments(username, ""));
						}

						@Override
						public void onOperationFailed(Throwable exception) {
							LoadingIndicator.stop(getView());
							ExceptionsHandler.handleUserAwareExceptionNew(getContext(), exception);
						}
					});
				}else {
					ExceptionsHandler.displayErrorMessage(getContext(), getString(R.string.username_error));
				}
			}
		});
		view.findViewById(R.id.have_reset_code_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No emptiness check here, so the reset screen may receive an empty username.
				FragmentSwitchHelper.showNextFragment(ForgotPasswordFragment.this, ResetPasswordFragment.createWithArguments(getUserName(), ""));
			}
		});
	}

	private String getUserName() {
		// Reads the field from the current view, so the value at the moment of the tap is used.
		return ViewUtils.getString(getView(), R.id.username_field);
	}
	
}
