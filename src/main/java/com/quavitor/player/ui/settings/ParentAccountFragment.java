/*
 * Shows the static parent-account layout and adds no behaviour of its own; there is no state, no
 * listeners and no network or database work.
 */
package com.quavitor.player.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;

public class ParentAccountFragment extends Fragment {

	public ParentAccountFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_parent_account, container, false);
	}
}
