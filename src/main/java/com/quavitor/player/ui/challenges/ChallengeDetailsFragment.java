/*
 * Shows one challenge passed in its arguments, with its name, its date range and its HTML
 * description rendered in a WebView, and lets the user register for it. Registration goes through
 * join(), which sends a request through the API call manager, and the outcome comes back in
 * onAPICallSucceeded or onAPICallFailed under the same request code. The Join menu item appears
 * only when the arguments ask for it, and registration can also start by itself when the view is
 * first created. A successful registration hides the menu, opens a share dialog and sends a local
 * broadcast.
 */
package com.quavitor.player.ui.challenges;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavitor.player.Mixpanel;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.ShareDialogFragment;
import com.quavitor.player.network.api.requests.RegisterForChallengeRequest;
import com.quavitor.player.obj.Challenge;
import com.quavitor.player.obj.ChallengeRegistration;
import com.quavitor.player.ui.STAPIFragment;
import com.quavitor.player.utils.FormatUtils;

import java.util.Date;

public class ChallengeDetailsFragment extends STAPIFragment {
    public static final String TAG = ChallengeDetailsFragment.class.getName();

    private static final String ARG_CHALLENGE_OBJ = "ARG_CHALLENGE_OBJ";
    private static final String ARG_DIALOG_FLAG = "ARG_DIALOG_FLAG";
    private static final String ARG_JOIN_BTN_FLAG = "ARG_JOIN_BTN_FLAG";

    /**
     * Used both as the API request code and as the id of the Join menu item, so one constant links
     * the menu tap to the result callbacks.
     */
    private static final int REQUEST_REGISTER_CHALLENGE = 1;

    private Challenge challenge;

    /**
     * Builds the arguments that onViewCreated reads: the challenge to show, whether to register at
     * once without a tap, and whether to offer a Join menu item.
     */
    public static Bundle createArguments(Challenge challenge, boolean showDialog, boolean addJoinButton) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_CHALLENGE_OBJ, challenge);
        arguments.putBoolean(ARG_DIALOG_FLAG, showDialog);
        arguments.putBoolean(ARG_JOIN_BTN_FLAG, addJoinButton);
        return arguments;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first drops any items already in the menu, so repeated preparations do not
        // stack up more than one Join item.
        menu.clear();
        MenuItem item = menu.add(Menu.NONE, REQUEST_REGISTER_CHALLENGE, Menu.NONE, R.string.join);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Needs challenge to have been set by onViewCreated, since the request is built from its id;
     * the answer arrives in the API callbacks below.
     */
    private void join() {
        Mixpanel.track("User joins a challenge");
        getAPICallManager().callAPIRequest(REQUEST_REGISTER_CHALLENGE,
                RegisterForChallengeRequest.class,
                RegisterForChallengeRequest.createArgumentsForId(challenge.getId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == REQUEST_REGISTER_CHALLENGE) {
            join();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_challenge_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read on every view creation; when it is absent the views keep their layout defaults, but
        // the two flags below are still honoured.
        challenge = getArguments().getParcelable(ARG_CHALLENGE_OBJ);
        if (challenge != null) {
            String name = challenge.getName();
            String description = challenge.getLongDescription();
            long startDate = challenge.getBeginDate();
            long endDate = challenge.getEndDate();

            TextView nameView = (TextView) view.findViewById(R.id.challenge_name);
            TextView dateView = (TextView) view.findViewById(R.id.challenge_date);
            WebView descView = (WebView) view.findViewById(R.id.challenge_desc);

            nameView.setText(name);
            // Each date is formatted with the pattern "MMMM dd" (full month name and two-digit
            // day), the two are joined with a hyphen, inserted into the string resource, and the
            // whole result is upper-cased.
            dateView.setText(
                    getString(R.string.challenge_details_date_text,
                            (FormatUtils.formatDate(new Date(startDate), "MMMM dd") + "-" +
                                    FormatUtils.formatDate(new Date(endDate), "MMMM dd"))).toUpperCase());
            // The description goes through injectAdditionalHtml first, so the WebView renders it
            // with the bundled font and the theme text colour.
            descView.loadDataWithBaseURL("", injectAdditionalHtml(description), "text/html", "UTF-8", "");
            // A transparent background lets the fragment's own background show behind the
            // description.
            descView.setBackgroundColor(Color.TRANSPARENT);
        }

        // With this flag set, registration starts once, as soon as the view first exists, without
        // the user tapping Join.
        if (getArguments().getBoolean(ARG_DIALOG_FLAG)) {
            // Resetting the flag inside the arguments bundle is what makes this one-shot: the
            // bundle outlives the view, so without it every later onViewCreated would register
            // again.
            getArguments().putBoolean(ARG_DIALOG_FLAG, false);
            join();
        }

        if (getArguments().getBoolean(ARG_JOIN_BTN_FLAG)) {
            // Only after this call does the framework ask for the menu, so onPrepareOptionsMenu
            // runs, and the Join item appears, only for fragments built with addJoinButton true.
            setHasOptionsMenu(true);
        }
    }

    /**
     * Two cases: if the HTML has a <head> tag, a style block is inserted right after every
     * occurrence of it; otherwise the text is wrapped in a new html, head and body page, with each
     * literal backslash-n pair and each real newline turned into <br>. The style loads the font
     * from the app assets and sets the body text colour.
     */
    private String injectAdditionalHtml(String descriptionHtml) {
        // Masking with 0xFFFFFF drops the alpha byte so the colour fits the six-digit CSS form,
        // e.g. 0xFF336699 becomes "#336699".
        String hexColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.challenges_details_description_color)));
        if (descriptionHtml.contains("<head>")) {
            return descriptionHtml.replaceAll("<head>", "<head><style type=\"text/css\">" +
                    "@font-face { font-family: MyFont; src: url(\"file:///android_asset/" +
                    "fonts/Edmondsans-Regular.otf\"); } body { font-family: MyFont; color: "+hexColor+"; }</style>");
        } else {
            return "<html><head><style type=\"text/css\">" +
                    "@font-face { font-family: MyFont; src: url(\"file:///android_asset/" +
                    "fonts/Edmondsans-Regular.otf\"); } body { font-family: MyFont; color: "+hexColor+"; }" +
                    "</style></head><body>" +
                    descriptionHtml.replaceAll("\\\\n", "<br>").replaceAll("\\n", "<br>") +
                    "</body></html>";
        }
    }

    private void showShareDialog(Challenge challenge, ShareDialogFragment.DialogMode mode) {
        // No dialog is shown over an activity that is already finishing.
        if (!getActivity().isFinishing()) {
            DialogFragment fragment = new ShareDialogFragment();
            fragment.setArguments(ShareDialogFragment.createArguments(challenge, mode));
            fragment.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onAPICallSucceeded(int requestCode, Bundle result, Bundle request) {
        if (requestCode == REQUEST_REGISTER_CHALLENGE) {
            ChallengeRegistration challengeRegistration = RegisterForChallengeRequest.getRegistrationResult(result);
            // A null registration counts as no result: the menu stays and no dialog or broadcast
            // follows.
            if (challengeRegistration != null) {
                setHasOptionsMenu(false);
                // The share dialog gets the challenge returned in the registration, not the one
                // passed in the arguments.
                showShareDialog(challengeRegistration.getChallengeGlobal(), ShareDialogFragment.DialogMode.CHALLENGE_JOIN);
                // Sent through LocalBroadcastManager, so only receivers registered for this action
                // inside this app process hear it.
                Intent intent = new Intent("ACTION_RECEIVE_SIGNAL");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onAPICallFailed(int requestCode, String error, Bundle request) {
        if (requestCode == REQUEST_REGISTER_CHALLENGE) {
            // Only registration failures are reported here; the menu item stays, so the user can
            // tap Join again.
            showError(error);
        }
    }
}
