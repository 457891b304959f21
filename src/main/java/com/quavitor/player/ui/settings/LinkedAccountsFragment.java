/*
 * Shows whether Facebook and Twitter are linked, each with a name and a linked or unlinked icon.
 * Tapping a linked row opens the unlink screen in a container activity, passing a mode string.
 * Tapping an unlinked Facebook row starts a LoginManager login with public_profile read
 * permission; its result comes back through onActivityResult into callbackManager and then to
 * facebookCallback. Tapping an unlinked Twitter row asks a session-manager fragment, added once in
 * onCreate, to log in; that outcome arrives as a local broadcast, received only between onStart
 * and onStop. onResume re-reads both states every time the screen returns.
 */
package com.quavitor.player.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavitor.player.App;
import com.quavitor.player.R;
import com.quavitor.player.social.twitter.TwitterBroadcastReceiver;
import com.quavitor.player.social.twitter.TwitterHelper;
import com.quavitor.player.social.twitter.TwitterSessionManagerFragment;
import com.quavitor.player.ui.STBaseFragment;
import com.quavitor.player.ui.profile.FragmentContainerActivity;

import java.util.Collections;

import org.json.JSONObject;

public class LinkedAccountsFragment extends STBaseFragment {

	/**
	 * Bound in onViewCreated, then filled by onResume and the login callbacks.
	 */
	private TextView facebookName, twitterName;
	private ImageView facebookImage, twitterImage;
	
	/**
	 * Created per view in onViewCreated and fed by onActivityResult, so the Facebook login result
	 * reaches facebookCallback.
	 */
	private CallbackManager callbackManager;
	/**
	 * On a successful Facebook login, a Graph "me" request is issued. When it completes, the
	 * cached Profile is read; if none is cached yet, a tracker waits for the first profile change
	 * and then fills the name.
	 */
	private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {

				@Override
				public void onCompleted(JSONObject json, GraphResponse response) {
					Profile profile = Profile.getCurrentProfile();
					
					if (profile == null) {
						// Kept in a field so the anonymous tracker can stop itself after its first
						// change, making it a one-shot.
						facebookProfileTracker = new ProfileTracker() {
							
							@Override
							protected void onCurrentProfileChanged(Profile oldProfile,
									Profile newProfile) {
								// First and last name are joined by the format with no separator.
								facebookName.setText(String.format("%s%s", newProfile.getFirstName(), newProfile.getLastName()));
								facebookProfileTracker.stopTracking();
							}
						};
						facebookProfileTracker.startTracking();
					} else {
						facebookName.setText(String.format("%s%s", profile.getFirstName(), profile.getLastName()));
					}
				}
			});
			request.executeAsync();
		}

		// A cancelled or failed login leaves the screen as it was; the next onResume shows the
		// actual state.
		@Override
		public void onCancel() {
			
		}

		@Override
		public void onError(FacebookException e) {
			
		}
		
	};

	private ProfileTracker facebookProfileTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) {
			// Only on first creation; after recreation the fragment manager restores the existing
			// session-manager fragment. The Twitter click handler later finds it by
			// TwitterSessionManagerFragment.TAG.
			TwitterSessionManagerFragment.addFragment(getFragmentManager());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings_linked_accounts, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A new callback manager for each view, registered with the shared LoginManager instance
		// together with facebookCallback.
		callbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
		
		facebookName = (TextView) view.findViewById(R.id.facebook_linked_name);
		twitterName = (TextView) view.findViewById(R.id.twitter_linked_name);

		facebookImage = (ImageView) view.findViewById(R.id.facebook_linked_image);
		twitterImage = (ImageView) view.findViewById(R.id.twitter_linked_image);
		
		view.findViewById(R.id.facebook_linked).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-null current access token counts as linked.
				if (AccessToken.getCurrentAccessToken() != null) {
					new FragmentContainerActivity.Builder(getActivity(), UnlinkAccountFragment.class)
					.setActivityTitle(getString(R.string.txtFaceBook).toUpperCase())
					.setFragmentArguments(UnlinkAccountFragment.createArguments("FACEBOOK_MODE"))
					.startActivity();
				} else {
					// Passing this fragment routes the login result back to this fragment's
					// onActivityResult.
					LoginManager.getInstance().logInWithReadPermissions(LinkedAccountsFragment.this, Collections.singletonList("public_profile"));
				}
			}
		});
		
		view.findViewById(R.id.twitter_linked).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (App.getInstance().getTwitter().isLoggedIn()) {
					new FragmentContainerActivity.Builder(getActivity(), UnlinkAccountFragment.class)
					.setActivityTitle(getString(R.string.txtTwitter).toUpperCase())
					.setFragmentArguments(UnlinkAccountFragment.createArguments("TWITTER_MODE"))
					.startActivity();
				} else {
					// Looks up the session-manager fragment added in onCreate and asks it to log
					// in.
					TwitterSessionManagerFragment fragment = (TwitterSessionManagerFragment) getFragmentManager().findFragmentByTag(TwitterSessionManagerFragment.TAG);
					fragment.login();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A token can exist before a profile is cached; in that case the name text is left
		// unchanged but the icon still shows linked.
		if (AccessToken.getCurrentAccessToken() != null) {
			Profile profile = Profile.getCurrentProfile();
			
			if (profile != null)
				facebookName.setText(String.format("%s%s", profile.getFirstName(), profile.getLastName()));
			
			facebookImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.facebook_linked));
		} else {
			facebookName.setText("");
			facebookImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.facebook_unlinked));
		}
		
		if (App.getInstance().getTwitter().isLoggedIn()) {
			retrieveTwitterName();
			twitterImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.twitter_linked));
		} else {
			twitterName.setText("");
			twitterImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.twitter_unlinked));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded; the callback manager handles the ones from the Facebook
		// login.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses the cached Twitter name when there is one. Otherwise it starts an asynchronous load,
	 * only while the fragment is attached, and posts the result to the UI thread through the
	 * activity.
	 */
	private void retrieveTwitterName() {
		String name = App.getInstance().getTwitter().getUserName();
		if (name != null) {
			twitterName.setText(name);
		} else {
			if (isAdded()) {
				App.getInstance().getTwitter().loadUserName(new TwitterHelper.LoadNameCallback() {
					
					@Override
					public void onNameLoaded(final String userName) {
						// the fragment may have been detached while the name was loading
						Activity activity = getActivity();
						if (activity == null) {
							return;
						}
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								twitterName.setText(userName);
							}
						});
					}
				}, getActivity());
			}
		}
	}
	
    /**
     * On a Twitter login broadcast, updates the name and icon directly instead of waiting for the
     * next onResume.
     */
    private BroadcastReceiver twitterBroadcastReceiver = new TwitterBroadcastReceiver() {

        @Override
        protected void onLoginSuccess() {
            retrieveTwitterName();
            twitterImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.twitter_linked));
        }

        // A failed Twitter login leaves the unlinked state shown.
        @Override
        protected void onLoginFailed() {
        	
        }
    };

    @Override
    public void onStart() {
        // Registered here and removed in onStop, so Twitter login broadcasts are received only
        // while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(twitterBroadcastReceiver, TwitterBroadcastReceiver.INTENT_FILTER_TWITTER_LOGIN);
        super.onStart();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(twitterBroadcastReceiver);
        super.onStop();
    }
}
