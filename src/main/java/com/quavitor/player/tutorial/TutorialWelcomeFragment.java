/*
 * The first tutorial screen, added by TutorialActivity on a fresh start. Its start button hands
 * off to TutorialPagerFragment through FragmentSwitchHelper.showNextFragment, passing this
 * fragment as the current one. What happens to the back stack is decided by that helper.
 */
package com.quavitor.player.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;

public class TutorialWelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_welcome, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is looked up here, after inflation, because the welcome layout's views exist
        // only from this point.
        View startTutorialButton = view.findViewById(R.id.welcome_tutorial_button);
        startTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitchHelper.showNextFragment(TutorialWelcomeFragment.this, new TutorialPagerFragment());
            }
        });
    }
}
