/*
 * Shown once a child account exists. It offers a sign-in path that logs the current session out
 * and replaces itself with SignInFragment, or a path that pushes ChildSignUpFragment to add
 * another child. Leaving by back also logs the session out.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class ChildRegisteredFragment extends Fragment implements FragmentSwitchHelper.BackListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_child_registered, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logout comes before the replacement, so SignInFragment starts without the
				// current session.
				App.get().logout(false);
				FragmentSwitchHelper.replaceFragment(ChildRegisteredFragment.this, new SignInFragment(), false);
			}
		});
		view.findViewById(R.id.btnAddChild).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentSwitchHelper.showNextFragment(ChildRegisteredFragment.this, new ChildSignUpFragment());
			}
		});
	}

	@Override
	public boolean handleBackKey() {
		// Each back press on this screen logs out. The method returns false rather than reporting
		// the key as handled.
		App.get().logout(false);
		return false;
	}
}
