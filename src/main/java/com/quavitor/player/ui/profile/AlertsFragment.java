/*
 * Inflates the fragment_allerts layout and adds no behaviour of its own. It has no data loading,
 * listeners or state.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;

public class AlertsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_allerts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only passes through to the superclass, so any view setup comes from the layout itself.
        super.onViewCreated(view, savedInstanceState);
    }

}
