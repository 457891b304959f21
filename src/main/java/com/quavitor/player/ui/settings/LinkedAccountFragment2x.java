/*
 * Lists the Facebook and Twitter accounts as self-rendering rows in a recycler, each with a switch
 * that mirrors the current login state. Turning a switch on starts a connection: Twitter pushes a
 * connect fragment that targets this one, Facebook calls its connect helper with this fragment.
 * Turning it off clears the stored credentials or logs out. Either way the screen is refreshed
 * right after. The connect fragments report back through the two listener interfaces, and each
 * outcome also refreshes so the rows can show the real login state again.
 */
package com.quavitor.player.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.ui.TitleHelper;
import com.quavitor.player.ui.auth.FaceBookConnectFragment;
import com.quavitor.player.ui.auth.TwitterConnectFragment;
import com.quavitor.player.utils.log.Log;
import com.quavitor.player.utils.ui.FragmentSwitchHelper;
import com.quavitor.player.utils.ui.RecyclerBasedFragmentHelper;
import com.quavitor.player.utils.ui.recycler.representation.RepresentationAdapter;
import com.quavitor.player.utils.ui.recycler.representation.SelfRepresentingItem;

import java.util.ArrayList;
import java.util.List;

public class LinkedAccountFragment2x extends Fragment implements FaceBookConnectFragment.FaceBookConnectionListener, TwitterConnectFragment.TwitterRequestListener {

    /**
     * Built from the runtime class name and used only to tag the Twitter log line.
     */
    private final String TAG = getClass().getName();

    /**
     * A double-brace anonymous ArrayList whose add order sets the row order, Facebook first. The
     * items are inner classes, so each is tied to this fragment instance.
     */
    private final List<SelfRepresentingItem> items = new ArrayList<SelfRepresentingItem>() {{
        add(new FaceBookAccountItem());
        add(new TwitterAccountItem());
    }};

    /**
     * The system needs a public no-argument constructor to recreate the fragment.
     */
    public LinkedAccountFragment2x() {
    }

    //region Interface methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler_based, container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.ensureTitle(this, R.string.linked_accounts);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The recycler is configured before its adapter is attached.
        RecyclerBasedFragmentHelper.setupRecycler(view);
        // The adapter is rebuilt from the same fixed item list each time the view is created.
        RecyclerBasedFragmentHelper.getRecycler(view).setAdapter(RepresentationAdapter.create(getContext(), items));
    }
    //endregion

    private void refresh() {
        // The single refresh path; the helper is given this fragment.
        RecyclerBasedFragmentHelper.refresh(this);
    }

    //region Twitter request listener implementation
    @Override
    public void twitterRequestSucceeded(String sessionID) {
        // The session ID is logged for tracing only.
        Log.d(TAG, "Twitter request " + sessionID + " succeeded.");
        tryToRefresh();
    }

    @Override
    public void twitterRequestFailed(String sessionID, Throwable throwable) {
        // The failure is reported to the user with a prefix. The screen still refreshes
        // afterwards, because the user had flipped the switch before the attempt.
        ExceptionsHandler.handleUserAwareExceptionNew(getContext(), throwable, "can't connect to Twitter account: ");
        tryToRefresh();
    }
    //endregion

    private void tryToRefresh() {
        // Twitter results can arrive after the fragment has left its activity, so the refresh is
        // skipped when the fragment is not added or has no activity.
        if (!isAdded() || (getActivity() == null))
            return;

        refresh();
    }

    //region Facebook connection listener implementation
    @Override
    public void onConnectionPerformed(String resultData) {
        refresh();
    }

    @Override
    public void onConnectionFailed(Throwable exception) {
        ExceptionsHandler.handleUserAwareExceptionNew(getContext(), exception, "can't connect to Facebook account: ");
        refresh();
    }

    @Override
    public void onConnectionCanceled() {
        refresh();
    }
    //endregion

    private abstract class AccountItem implements SelfRepresentingItem {

        private final int networkTitleResID;
        private final int networkDrawableResID;

        private AccountItem(int networkTitleResID, int networkDrawableResID) {
            this.networkTitleResID = networkTitleResID;
            this.networkDrawableResID = networkDrawableResID;
        }

        @Override
        public int getLayoutResID() {
            return R.layout.item_settings_account;
        }

        @Override
        public void updateView(View view) {
            TextView name = (TextView) view.findViewById(R.id.sectionName);

            name.setText(networkTitleResID);
            name.setCompoundDrawablesWithIntrinsicBounds(networkDrawableResID, 0, 0, 0);
            // The label is marked activated only while the account is logged in.
            name.setActivated(isLoggedIn());

            SwitchCompat connectionSwitch = (SwitchCompat) view.findViewById(R.id.connectionSwitch);
            connectionSwitch.setOnCheckedChangeListener(null);
            connectionSwitch.setChecked(isLoggedIn());
            connectionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Binding detaches the listener from an earlier binding before calling
                    // setChecked. The listener acts only when the switch differs from the
                    // real login state, so rebinding never connects or disconnects anything.
                    if (isChecked != isLoggedIn()) {
                        // The connection action comes first, then a refresh.
                        onConnectionSwitch(isChecked);
                        refresh();
                    }
                }
            });
        }

        /**
         * Read again on every bind and on every switch change, so it must reflect the current
         * state each time.
         */
        abstract boolean isLoggedIn();
        /**
         * Receives the new switch position; true means connect, false means disconnect.
         */
        abstract void onConnectionSwitch(boolean isChecked);
    }

    private class TwitterAccountItem extends AccountItem {

        private TwitterAccountItem() {
            super(R.string.txtTwitter, R.drawable.twitter_icon2x);
        }

        @Override
        public void updateView(View view) {
            super.updateView(view);
        }

        @Override
        boolean isLoggedIn() {
            return TwitterConnectFragment.isLoggedIn(getContext());
        }

        @Override
        void onConnectionSwitch(boolean isChecked) {
            if (isChecked) {
                // The connect fragment targets this fragment, so its success or failure lands in
                // the twitterRequest methods above.
                TwitterConnectFragment twitterFragment = new TwitterConnectFragment();
                twitterFragment.setTargetFragment(LinkedAccountFragment2x.this, 0);
                FragmentSwitchHelper.showNextFragment(LinkedAccountFragment2x.this, twitterFragment);
            }
            else
                TwitterConnectFragment.clearTwitterCredentials(getContext());
        }
    }

    /**
     * Facebook row: reads its login state without a context and delegates connect and log-out to
     * the static helper.
     */
    private class FaceBookAccountItem extends AccountItem {

        private FaceBookAccountItem() {
            super(R.string.txtFaceBook, R.drawable.facebook_icon2x);
        }

        @Override
        public void updateView(View view) {
            super.updateView(view);
        }

        @Override
        boolean isLoggedIn() {
            return FaceBookConnectFragment.isLoggedIn();
        }

        @Override
        void onConnectionSwitch(boolean isChecked) {
            // Passing this fragment lets the connect helper report back through the
            // FaceBookConnectionListener methods.
            if (isChecked)
                FaceBookConnectFragment.connect(LinkedAccountFragment2x.this);
            else
                FaceBookConnectFragment.logOut();
        }
    }
}
