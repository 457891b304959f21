/*
 * Signs in to the app with Facebook. start shows this fragment in the initiator's container, and
 * onCreate immediately launches FaceBookConnectFragment with this fragment as its target. When a
 * token arrives it runs AuthModel.FacebookAuth through a loader. On success it restarts the
 * RegistrationFlow and finishes the activity; a failure or cancel removes this fragment.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.quavitor.player.R;
import com.quavitor.player.model.AuthModel;
import com.quavitor.player.model.User;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.OneShotOperationCallBack;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.LoadingIndicator;

import java.io.IOException;

public class FaceBookLoginFragment extends Fragment implements FaceBookConnectFragment.FaceBookConnectionListener {

	public static void start(Fragment initiator) {
		FaceBookLoginFragment fragment = new FaceBookLoginFragment();
		FragmentSwitchHelper.showFragment(initiator.getFragmentManager(), fragment, initiator.getId());
	}

	public FaceBookLoginFragment() {
		Log.d(FaceBookLoginFragment.class.getName(), "constructing");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FaceBookConnectFragment.connect(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.auth_flow_loading_indicator, container, false);
	}

	@Override
	public void onConnectionPerformed(String fbAccessToken) {

		LoadingIndicator.start(this);

		// Focusing the view lets its key listener see the back key. Only the release of back is
		// consumed, so the user can't leave while the token is exchanged.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK);
			}
		});

		getLoaderManager().restartLoader(0, null, new OneShotOperationCallBack<User>(this, new AuthModel.FacebookAuth(fbAccessToken)) {
			@Override
			public void onOperationSuccess(User userData) {
				// The registration flow is restarted before the activity finishes.
				Lookup.getInstance().lookup(RegistrationFlow.class).reStart();
				getActivity().finish();
			}

			@Override
			public void onOperationFailed(Throwable exception) {
				// Loader failures take the same path as SDK failures: they are reported, a message
				// is shown and the fragment is removed.
				onConnectionFailed(exception);
			}
		});
	}

	@Override
	public void onConnectionFailed(Throwable exception) {

		// IO exceptions are not reported to Crashlytics
		if (!(exception instanceof IOException)) {
			Crashlytics.logException(exception);
		}
		ExceptionsHandler.handleUserAwareExceptionNew(getContext(), exception, "can't connect to Facebook account");
		// After reporting, the cleanup is the same as for a user cancel.
		onConnectionCanceled();
	}

	@Override
	public void onConnectionCanceled() {
		FragmentSwitchHelper.removeFragment(getFragmentManager(), this, true);
	}

}
