/*
 * Runs the Facebook SDK login while showing a loading indicator, then reports the outcome to its
 * target fragment. connect creates it with the caller as target; onViewCreated registers an SDK
 * callback and, on first creation only, starts the login. The SDK result arrives through
 * onActivityResult, goes to the callback manager and then to the callback. The callback notifies
 * the target through FaceBookConnectionListener and removes this fragment. The target must
 * implement that interface.
 */
package com.quavitor.player.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavitor.player.R;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;

import java.util.Collections;

public class FaceBookConnectFragment extends Fragment {
	private static final String TAG = FaceBookConnectFragment.class.getName();

	/**
	 * For each login result one of these methods is called, but only while this fragment is still
	 * added.
	 */
	public interface FaceBookConnectionListener {
		void onConnectionPerformed(String fbAccessToken);

		void onConnectionFailed(Throwable exception);

		void onConnectionCanceled();
	}

	private LoginManager loginManager;
	/**
	 * Recreated on every onViewCreated, and it must exist before onActivityResult forwards a
	 * result to it.
	 */
	private CallbackManager callbackManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.auth_flow_loading_indicator, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LoadingIndicator.start(this);

		callbackManager = CallbackManager.Factory.create();
		loginManager = LoginManager.getInstance();
		// In every branch, the listener is notified only while the fragment is added; otherwise
		// the result is only logged.
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "Connected, loginResult: " + Integer.toHexString(System.identityHashCode(loginResult)));
				if (isAdded()) {
					getConnectionListener().onConnectionPerformed(loginResult.getAccessToken().getToken());
					throwOut();
				} else {
					logNotificationSkipped();
				}
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "User canceled connection to FB");
				if (isAdded()) {
					getConnectionListener().onConnectionCanceled();
					throwOut();
				} else {
					logNotificationSkipped();
				}
			}

			@Override
			public void onError(FacebookException exception) {
				// Logs the SDK session out first so a failed attempt leaves no partial login
				// behind.
				loginManager.logOut();
				Log.e(TAG, "Exception while connecting with FaceBook (LoginManager)", exception);
				if (isAdded()) {
					getConnectionListener().onConnectionFailed(exception);
					throwOut();
				} else {
					logNotificationSkipped();
				}
			}
		});
		// After recreation the login started earlier is still pending; its result reaches this
		// instance's new callback manager through onActivityResult.
		if (savedInstanceState == null) {
			loginManager.logInWithReadPermissions(this, Collections.singletonList("public_profile"));
		}
	}

	private void logNotificationSkipped() {
		Log.d(TAG, "Fragment doesn't belongs to container any more, skipping listener notification");
	}

	private void throwOut() {
		FragmentSwitchHelper.removeFragment(getFragmentManager(), this, false);
	}

	private FaceBookConnectionListener getConnectionListener() {
		// The target is cast without a check, so a target that does not implement
		// FaceBookConnectionListener throws ClassCastException here.
		return (FaceBookConnectionListener) getTargetFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Uses the target's own view id as the container for the connect fragment, and request code 0
	 * for the target link.
	 */
	public static void connect(Fragment target) {
		FaceBookConnectFragment fragment = new FaceBookConnectFragment();
		fragment.setTargetFragment(target, 0);
		FragmentSwitchHelper.showFragment(target.getFragmentManager(), fragment, target.getId());
	}


	/**
	 * Checks only that the SDK holds a current token, not whether it has expired.
	 */
	public static boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}

	public static void logOut() {
		LoginManager.getInstance().logOut();
	}
}
