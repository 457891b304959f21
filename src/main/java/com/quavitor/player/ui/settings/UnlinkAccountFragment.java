/*
 * Shows an unlink screen whose button signs out of Twitter or Facebook, chosen by a mode string
 * passed in its arguments, and then closes the hosting activity. Callers build those arguments
 * with createArguments and one of the mode constants.
 */
package com.quavitor.player.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.login.LoginManager;
import com.quavitor.player.R;
import com.quavitor.player.social.twitter.TwitterHelper;
import com.quavitor.player.ui.STBaseFragment;

public class UnlinkAccountFragment extends STBaseFragment {

    public static final String FACEBOOK_MODE = "FACEBOOK_MODE";
    public static final String TWITTER_MODE = "TWITTER_MODE";
    public static final String MODE_KEY = "MODE_KEY";
    private String unlinkMode;

    public static Bundle createArguments(String mode) {
        Bundle arguments = new Bundle();
        arguments.putString(MODE_KEY, mode);
        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here. The mode must equal one of the two mode constants for the
        // button to sign out of anything.
        unlinkMode = getArguments().getString(MODE_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_unlink_account, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.unlink_my_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isAdded check keeps a late click from touching an activity the fragment is
                // no longer attached to.
                if (isAdded()) {
                    if (TWITTER_MODE.equals(unlinkMode)) {
                        TwitterHelper.clearData(getActivity());
                    } else if (FACEBOOK_MODE.equals(unlinkMode)) {
                        LoginManager.getInstance().logOut();
                    }
                    // The activity finishes whenever the fragment is attached, even when the mode
                    // matches neither constant.
                    getActivity().finish();
                }
            }
        });
    }
}
