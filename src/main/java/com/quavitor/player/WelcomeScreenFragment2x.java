/*
 * Welcome screen that shows the user's name and avatar and offers two choices. A loader using
 * CachedDataLoadCallback fetches the user: success fills in the name and photo, and both failure
 * kinds are reported through ExceptionsHandler. Skip records an analytics event, clears the
 * sensor-setup flag, opens the main activity and finishes this one. Set up asks for fine location
 * permission and, once it is granted, opens the charge message screen.
 */
package com.quavitor.player;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.quavitor.player.model.User;
import com.quavitor.player.model.UserModel;
import com.quavitor.player.network.image.ImageDownloadHelper;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.auth.ChargeMessageActivity;
import com.quavitor.player.ui.auth.RegistrationFlow;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.PermissionsRequester;
import com.quavitor.player.utils.ViewUtils;
import com.quavitor.player.utils.loaders.CachedDataLoadCallback;
import com.quavitor.player.utils.log.Log;

public class WelcomeScreenFragment2x extends Fragment {

    private final String TAG;

    {
        // Uses the runtime class name, so a subclass logs under its own name.
        TAG = getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loader id 0 with LoaderManager: if a loader with this id already exists it is reused
        // rather than started again.
        getLoaderManager().initLoader(0, null, new CachedDataLoadCallback<User>(getContext(), new UserModel.UserDataOperationSet()) {

            @Override
            public void onOperationSuccess(User user) {
                Log.d(WelcomeScreenFragment2x.this.TAG, "User data loaded successfully: " + user.getLogin());

                String imageProfilePath = user.getImageProfilePath();
                String userName = user.getLogin();

                // toUpperCase without a locale uses the device's default locale.
                ViewUtils.setText(WelcomeScreenFragment2x.this.getView(), R.id.welcome_screen_user_name, userName.toUpperCase());

                // The avatar is loaded only when a path exists; otherwise the layout's own image
                // stays.
                if (!TextUtils.isEmpty(imageProfilePath)) {
                    ImageView userProfileAvatar = (ImageView) WelcomeScreenFragment2x.this.getView().findViewById(R.id.welcome_screen_user_profile_photo);
                    ImageDownloadHelper.loadWithFragment(WelcomeScreenFragment2x.this, imageProfilePath, userProfileAvatar);
                }
            }

            @Override
            public void onDataRefreshFailed(Throwable exception) {
                // A failed refresh is logged at debug level and a failed load at error level, but
                // both show a message through ExceptionsHandler.
                Log.d(WelcomeScreenFragment2x.this.TAG, "Have a problem with user data refresh: ", exception);
                ExceptionsHandler.handleUserAwareExceptionNew(WelcomeScreenFragment2x.this.getContext(), exception, "Can't refresh user data: ");
            }

            @Override
            public void onOperationFailed(Throwable exception) {
                Log.e(WelcomeScreenFragment2x.this.TAG, "Can't load user data: ", exception);
                ExceptionsHandler.handleUserAwareExceptionNew(WelcomeScreenFragment2x.this.getContext(), exception, "Can't load user data: ");
            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome_screen2x, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RelativeLayout skipButton = (RelativeLayout) view.findViewById(R.id.skip_set_up_button_container);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mixpanel.track("User clicks Skip button on Setup Profile");
                // Clearing this flag before opening the main activity records that sensor setup
                // was skipped.
                Lookup.getInstance().lookup(RegistrationFlow.class).setNeedSensorsSetup(false);
                MainActivity.startActivityOnTop(getContext());
                getActivity().finish();
            }
        });

        // In the "QuaviTor" flavour, skip fires immediately, so the welcome screen is passed
        // over.
        if (getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
            // The listener must be set before this call; callOnClick runs it at once, inside
            // onViewCreated.
            skipButton.callOnClick();
        }

        RelativeLayout setUpButton = (RelativeLayout) view.findViewById(R.id.set_up_button_container);
        setUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request goes through the activity, whose onRequestPermissionsResult forwards
                // the answer back to PermissionsRequester.
                PermissionsRequester.requestPermissions(WelcomeScreenFragment2x.this.getActivity(), new PermissionsRequester.OnRequestListener() {
                    @Override
                    public void onSuccess() {
                        // Runs only when permission is granted; on denial this code does nothing.
                        ChargeMessageActivity.startActivity(WelcomeScreenFragment2x.this.getContext());
                    }
                }, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results delivered to the fragment, using the host activity, to the same
        // requester.
        PermissionsRequester.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }
}
