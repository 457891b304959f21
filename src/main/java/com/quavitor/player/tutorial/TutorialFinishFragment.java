/*
 * The last tutorial page. Its finish button records that the tutorial was watched, starts the main
 * screen and then closes the hosting activity.
 */
package com.quavitor.player.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quavitor.player.R;
import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.Lookup;

public class TutorialFinishFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from a container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_tutorial_finish, null);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View finishButton = view.findViewById(R.id.finish_tutorial_button);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watched state is stored first, before any navigation happens.
                Lookup.getInstance().lookup(RegistrationFlow.class).setWatchTutorialState(true);
                MainActivity.startActivityOnTop(view.getContext());
                // getActivity() returns null once the fragment is detached, so finish is guarded.
                // The main screen is started through the view's context in either case.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }
}
