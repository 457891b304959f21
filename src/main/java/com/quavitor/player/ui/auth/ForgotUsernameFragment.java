/*
 * Asks the server to email the account's username to an entered address. An empty address shows an
 * error. Otherwise the request runs through a loader behind a loading indicator. Success shows a
 * confirmation and goes back; failure stops the indicator and shows the error.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.model.RestoreCredentialsFlow;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.MessageManager;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;

public class ForgotUsernameFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_forgot_username2x, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		view.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final String email = ViewUtils.getString(getView(), R.id.email_field);
				// check email
				if(!TextUtils.isEmpty(email)) {
					LoadingIndicator.start(getView());
					// Restarting loader 0 replaces an earlier request from a previous tap with
					// this one.
					getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<Void>(ForgotUsernameFragment.this, new RestoreCredentialsFlow.RequestUserNameOperation(email)){
						@Override
						public void onOperationSuccess(Void result) {
							// The cast requires an AppCompatActivity host; any other activity type
							// throws ClassCastException here.
							MessageManager.showSuccessfulInfoMessage((AppCompatActivity) getActivity(), getString(R.string.messageEmailWithUserNameSent));
							// The indicator is left running on success, since the helper navigates
							// away from this screen.
							FragmentSwitchHelper.goBackFromLoaderCallBack(getView(), getActivity());
						}

						@Override
						public void onOperationFailed(Throwable exception) {
							LoadingIndicator.stop(getView());
							ExceptionsHandler.handleUserAwareExceptionNew(getContext(), exception);
						}
					});
				}else {
					ExceptionsHandler.displayErrorMessage(getContext(), getString(R.string.email_error));
				}
			}
		});
	}
}
