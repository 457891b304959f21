/*
 * Drives the intro screen, which shows a pager of slide images that advances every five seconds
 * while the fragment is resumed, along with Facebook, sign-up and log-in entry points. Facebook
 * login hands back an access token through the callback manager, so activity results must be
 * forwarded to it. A loader then authorizes that token; when the loader returns null, a user-me
 * API request is made, and its success routes the user onward. A loader error or API failure
 * clears stored user data and logs out of Facebook. Users already marked logged in are routed on
 * every resume, and the login buttons are only faded in for users who are not logged in.
 */
package com.quavitor.player.ui.intro;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.WelcomeScreenActivity2x;
import com.quavitor.player.common.adapters.ImagesPageControlAdapter;
import com.quavitor.player.common.adapters.PageControlAdapter;
import com.quavitor.player.common.widgets.STImageSpan;
import com.quavitor.player.model.FaceBookAuthorizationLoader;
import com.quavitor.player.network.BadCredentialsException;
import com.quavitor.player.network.api.requests.GetUserMeRequest;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.ui.auth.LoginActivity;
import com.quavitor.player.ui.auth.SetUpProfileFragment;
import com.quavitor.player.ui.auth.SignUpFragment;
import com.quavitor.player.ui.main.MainActivity;
import com.quavitor.player.ui.profile.FragmentContainerActivity;
import com.quavitor.player.utils.STSharedPreferences;
import com.viewpagerindicator.IconPageIndicator;

import java.util.Collections;

public class IntroFragment extends STAPIFragment {

    private static final String TAG = IntroFragment.class.getName();

    /**
     * Id passed to callAPIRequest and matched in onAPICallSucceeded and onAPICallFailed to
     * recognise the user-me response.
     */
    private static final int REQUEST_USER_ME = 2;

    private ViewPager pager;
    private PageControlAdapter adapter;
    private ProgressBar loadingProgressBar;
    private Handler handler = new Handler();
    /**
     * Advances one page and wraps from the last page back to the first, so with 3 slides the
     * positions run 0, 1, 2, 0. It then reschedules itself, so the loop keeps going until onPause
     * removes the pending post.
     */
    private Runnable slidingRunnable = new Runnable() {
        @Override
        public void run() {
            int position = pager.getCurrentItem();
            pager.setCurrentItem(position == adapter.getCount() - 1 ? 0 : position + 1);
            startSliding();
        }
    };

    private LoginManager loginManager;
    private CallbackManager callbackManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingProgressBar = view.findViewById(R.id.data_preloading_progress);

        // Each resource id from getSlideIDs becomes one page laid out with fragment_intro_slide.
        // The pages are managed by this fragment's child fragment manager.
        adapter = new ImagesPageControlAdapter(getChildFragmentManager(),
                getSlideIDs(), R.layout.fragment_intro_slide);
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(adapter);

        IconPageIndicator pageIndicator = (IconPageIndicator) view.findViewById(R.id.page_indicator);
        pageIndicator.setViewPager(pager);
        // The dots are shown only when there is more than one slide to page between.
        pageIndicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        View buttonsLayout = view.findViewById(R.id.btns_layout);

        Button loginFBButton = (Button) buttonsLayout.findViewById(R.id.fb_sign_in);
        // Prefixes the existing button label with the Facebook icon span built by
        // getSpannableFBBtnText.
        loginFBButton.setText(getSpannableFBBtnText(loginFBButton.getText().toString()));
        loginFBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFBLoginClicked();
            }
        });


        loginManager = LoginManager.getInstance();


        // The callback only fires if onActivityResult passes results to this callbackManager.
        callbackManager = CallbackManager.Factory.create();
        loginManager.registerCallback(callbackManager, facebookCallback);

        view.findViewById(R.id.sign_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpClicked();
            }
        });

        view.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogInClicked();
            }
        });

        // Alpha is set to 0 before the view is made visible, so the 700 ms fade starts from
        // invisible instead of flashing in. setListener(null) clears any listener left on the
        // view's reused animator.
        boolean isLoggedIn = STSharedPreferences.getInstance(getActivity()).isLoggedIn();
        if (!isLoggedIn) {
            buttonsLayout.setAlpha(0f);
            buttonsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.animate().alpha(1f).setDuration(700).setListener(null);
        }
    }

    /**
     * Copies the resource ids from the intro_slides typed array into a plain int array; an entry
     * that is not a resource gives 0. The array is recycled in finally so it is released even if a
     * read throws.
     */
    private int[] getSlideIDs() {
        int result[] = null;
        TypedArray arr = getResources().obtainTypedArray(R.array.intro_slides);
        try {
            int count = arr.length();
            result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = arr.getResourceId(i, 0);
            }
        } finally {
            arr.recycle();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A user who is already logged in is routed onward on every resume, without going through
        // the buttons.
        boolean isLoggedIn = STSharedPreferences.getInstance(getActivity()).isLoggedIn();
        if (isLoggedIn) {
            onInitialDataLoaded();
        }

        // The first page change comes 5 s after resume; onPause cancels it, so resume/pause pairs
        // never stack duplicate loops.
        startSliding();

    }

    @Override
    public void onPause() {
        // Passing a null token removes every pending post of slidingRunnable, whatever token it
        // was posted with.
        handler.removeCallbacks(slidingRunnable, null);

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is required so the Facebook login result reaches facebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onFBLoginClicked() {
        // Asks only for the public_profile read permission; the outcome returns through
        // onActivityResult to facebookCallback.
        loginManager.logInWithReadPermissions(IntroFragment.this, Collections.singletonList("public_profile"));
    }

    /**
     * On success only the token string moves on, to onLogin. A cancel leaves the screen as it is,
     * and an error only shows its message.
     */
    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            onLogin(loginResult.getAccessToken().getToken());
        }

        @Override
        public void onCancel() {
            // skip
        }

        @Override
        public void onError(FacebookException e) {
            onLoginFailed(e.getMessage());
        }

    };

    @Override
    public void onAPICallSucceeded(int id, Bundle requestDataBundle, Bundle responseBodyBundle) {
        switch (id) {
            // The tracking event fires only after the server has confirmed the user, and then the
            // user is routed onward.
            case REQUEST_USER_ME:
                Mixpanel.track("User clicks Sign In with Facebook");
                onInitialDataLoaded();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAPICallFailed(int id, String errorMessage, Bundle errorBundle) {
        switch (id) {
            // Stored data and the Facebook session are cleared before the error is shown, so a
            // retry starts from a fresh state.
            case REQUEST_USER_ME:
                cleanUp();
                showError(errorMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Wipes stored user data, logs out of Facebook so the next attempt asks again, and hides the
     * progress indicator.
     */
    private void cleanUp() {
        STSharedPreferences.getInstance(getActivity()).clearAllUserData();
        loginManager.logOut();
        stopLoadingIndicator();
    }

    /**
     * Two spaces are prepended and the image span covers only the first (range 0 to 1), so the
     * second space separates the icon from the label text.
     */
    private Spannable getSpannableFBBtnText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("  ");
        builder.setSpan(new STImageSpan(getActivity(), R.drawable.fragment_intro_fb_button_icon, 3), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(text);
        return builder;
    }

    private void startSliding() {
        handler.postDelayed(slidingRunnable, 5000);
    }

    /**
     * Hides the progress bar and tags Mixpanel and Crashlytics with the stored user id. It then
     * routes only while attached: a returning user without pending sensor setup goes to the main
     * screen, a returning user who needs sensor setup goes to the welcome screen, and a new user
     * goes to profile setup, started on top.
     */
    private void onInitialDataLoaded() {
        loadingProgressBar.setVisibility(View.GONE);

        STSharedPreferences preferences = STSharedPreferences.getInstance(getActivity());
        long userID = STSharedPreferences.getInstance(getActivity()).getUserID();
        Mixpanel.identify(userID);
        Crashlytics.setLong("user_id", userID);
        if (isAdded()) {
            if (!STSharedPreferences.getInstance(getActivity()).isNewUser()) {
                if (!preferences.isNeedSetupSensors()) {
                    MainActivity.startActivityOnTop(getActivity());
                } else {
                    WelcomeScreenActivity2x.startActivityOnTop(getActivity());
                }
            } else {
                new FragmentContainerActivity.Builder(getActivity(), SetUpProfileFragment.class)
                        .setActivityTitle(getString(R.string.activity_setup_profile_1_title))
                        .setStartOnTop(true)
                        .startActivity();
            }
        }
    }

    public void onSignUpClicked() {
        Mixpanel.track("User clicks Sign Up");
        // Opens sign-up in the shared container activity with its own title.
        new FragmentContainerActivity.Builder(getActivity(), SignUpFragment.class)
                .setActivityTitle(getString(R.string.activity_sign_up_title))
                .startActivity();
    }

    public void onLogInClicked() {
        startActivity(LoginActivity.createIntent(getActivity()));
    }


    /**
     * Shows the progress indicator and starts loader 0 with the Facebook token. A null loader
     * result means authorization succeeded and triggers the user-me request. Any other result is
     * treated as an Exception whose message is shown, followed by cleanUp.
     */
    private void onLogin(final String accessToken) {
        startLoadingIndicator();

        getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return new FaceBookAuthorizationLoader(getContext(), accessToken);
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object result) {
                // The loader is destroyed as soon as it finishes, because initLoader with an
                // existing id would reuse the old loader and its earlier token on the next login.
                getLoaderManager().destroyLoader(loader.getId());

                if(result == null){
                    getAPICallManager().callAPIRequest(REQUEST_USER_ME, GetUserMeRequest.class, null);
                } else {
                    if(result instanceof BadCredentialsException){
                        showError(((Exception)result).getMessage());
                    } else {
                        showError(((Exception)result).getMessage());
                    }
                    cleanUp();
                }

            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {
                // skip
            }
        });

    }

    /**
     * Facebook errors arrive before onLogin runs, so there is no loading indicator or stored data
     * to undo here.
     */
    private void onLoginFailed(final String message) {
        showError(message);
    }

}
