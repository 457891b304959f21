/*
 * Confirmation screen shown after a child account is registered, built from the User parcel in its
 * arguments. It shows the user name and full name in upper case. One button restarts login in a
 * fresh task and closes this activity. The other opens another child registration form.
 */
package com.quavitor.player.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitor.player.R;
import com.quavitor.player.model.User;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.auth.LoginActivity;
import com.quavitor.player.ui.auth.coppa.ChildRegistrationFragment;

public class ChildRegistrationSuccessFragment extends STBaseFragment {
    private static final String ARG_USER = "ARG_USER";

    public static Bundle createArguments(User user) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        return args;
    }

    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createArguments must have supplied the user; onViewCreated reads it without a null
        // check.
        user = getArguments().getParcelable(ARG_USER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_registration_success, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.user_name)).setText(user.getUserName().toUpperCase());
        ((TextView) view.findViewById(R.id.first_last_name)).setText((user.getFirstName() + " " + user.getLastName()).toUpperCase());

        // NEW_TASK with CLEAR_TOP starts login at the root of a task. finish() then removes this
        // screen so back does not return to it.
        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivity.createIntent(getActivity(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                getActivity().finish();
            }
        });

        view.findViewById(R.id.add_another_kid_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration form again in a container activity with
                // createArguments(true) and a top-start flag, leaving this screen on the back
                // stack.
                new FragmentContainerActivity.Builder(getActivity(), ChildRegistrationFragment.class)
                        .setFragmentArguments(ChildRegistrationFragment.createArguments(true))
                        .setActivityTitle(getString(R.string.child_registration_activity_title))
                        .setStartOnTop(true)
                        .startActivity();
            }
        });
    }
}
