/*
 * Inflates the fragment_child_sign_up_settings_page layout and attaches nothing to it. The
 * fragment keeps no state and handles no input.
 */
package com.quavitor.player.ui.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;

public class ChildSignUpSettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_child_sign_up_settings_page, container, false);
	}
}
