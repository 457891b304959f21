/*
 * Shows the COPPA notice screen. Its parent registration button opens ParentRegistrationFragment
 * in a new container activity and then finishes the current activity.
 */
package com.quavitor.player.ui.auth.coppa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

public class COPPANotificationFragment extends STBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coppanotification, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button parentRegistrationBtn = (Button) view.findViewById(R.id.parent_registration_btn);
        parentRegistrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FragmentContainerActivity.Builder(getActivity(), ParentRegistrationFragment.class)
                        .setActivityTitle(getString(R.string.parent_registration_activity_title))
                        .startActivity();
                // Finishing after the new activity starts takes this notice off the back stack, so
                // pressing back from parent registration does not return to it.
                getActivity().finish();
            }
        });
    }
}
