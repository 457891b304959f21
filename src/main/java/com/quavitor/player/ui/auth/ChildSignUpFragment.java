/*
 * Child account sign-up. The form fields live in a nested SignUpDataFragment, and their data is
 * checked for age before ChildSignUpUserOperation runs through a loader. On success the fragment
 * replaces itself with the class named in its arguments, or goes back when none was given. Form
 * validation errors end the click without a request.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.R;
import com.quavitor.player.model.SignUpData;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.DateUtils;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;
import com.quavitor.player.utils.ui.bundles.BundleArgument;

import java.util.Date;

public class ChildSignUpFragment extends Fragment {

	/**
	 * Holds a fully qualified class name. It is set only by create; instances built with the plain
	 * constructor lack it and go back after sign-up.
	 */
	private static final BundleArgument<String> NEXT_FRAGMENT_CLASS_NAME = new BundleArgument<>("KEY_NEXT_FRAGMENT_CLASS_NAME", String.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_child_sign_up, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reuses the terms-of-service setup from SignUpFragment2x for this fragment's view.
		SignUpFragment2x.setupTOSView(this);

		view.findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSignUpClicked();
			}
		});
	}

	private void onSignUpClicked() {
		SignUpDataFragment signUpDataFragment = (SignUpDataFragment) getChildFragmentManager().findFragmentById(R.id.signUpFragment);
		try {
			SignUpData signUpData = signUpDataFragment.getSignUpData();

			// A dateOfBirth of 0 means no date was entered and skips the check. Example: an age of
			// 14 is rejected, while 13 continues to the upload.
			if (signUpData.dateOfBirth != 0 && DateUtils.getAge(new Date(signUpData.dateOfBirth)) >= 14) {
				ExceptionsHandler.displayErrorMessage(getContext(), "Can't create child account for a person over 14 years.");

			} else {
				//upload sign up info
				LoadingIndicator.start(getView());
				// Using a fixed loader id 0 with restart replaces any earlier sign-up operation
				// from a previous tap.
				getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<Void>(this, new UserModel.ChildSignUpUserOperation(signUpData)) {
					@Override
					public void onOperationSuccess(Void result) {
						String fragmentClassName = NEXT_FRAGMENT_CLASS_NAME.get(ChildSignUpFragment.this, null);
						if (fragmentClassName != null) {
							// Fragment.instantiate creates the class by reflection, so it needs a
							// public no-argument constructor.
							FragmentSwitchHelper.replaceFragment(ChildSignUpFragment.this, Fragment.instantiate(getContext(), fragmentClassName), true);

						} else {
							// The activity is captured now and the back press is posted, so it
							// runs on a later main-thread turn instead of inside the loader
							// callback.
							final FragmentActivity activity = getActivity();
							getView().post(new Runnable() {
								@Override
								public void run() {
									activity.onBackPressed();
								}
							});
						}
					}

					@Override
					public void onOperationFailed(Throwable exception) {

						// A photo upload failure is reported from its cause, but the account is
						// treated as created and the flow moves on.
						if (exception instanceof UserModel.SignUpUserOperation.UserPhotoUploadException) {
							ExceptionsHandler.handleUserAwareExceptionNew(ChildSignUpFragment.this.getContext(), exception.getCause(), "Can't upload photo");

							// Would like to proceed
							onOperationSuccess(null);
						} else {
							// Only a real sign-up failure stops the indicator; on success it stays
							// on until the fragment leaves.
							ExceptionsHandler.handleUserAwareExceptionNew(ChildSignUpFragment.this.getContext(), exception, "Can't sign up");
							// disable progress bar
							LoadingIndicator.stop(getView());
						}
					}
				});
			}

		} catch (SignUpData.DataValidationException ignore) {
		}
	}

	/**
	 * Stores the next screen's class name in the new fragment's arguments and returns that
	 * fragment.
	 */
	public static ChildSignUpFragment create(Class<? extends Fragment> nextFragmentClass) {
		return NEXT_FRAGMENT_CLASS_NAME.putTo(new ChildSignUpFragment(), nextFragmentClass.getName());
	}

}
