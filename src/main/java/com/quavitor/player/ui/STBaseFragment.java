/*
 * Base fragment for the app's screens. It turns errors and messages into user-facing alerts, and
 * it drives a reference-counted loading indicator that is passed up the parent-fragment chain
 * until some fragment supplies an indicator view. It gives icon-less menu items a clickable text
 * action view, and it routes activity results through the root fragment so that nested children
 * receive them. The static lastNotificationTime and lastNotificationMessage fields are shared by
 * every instance, so a repeated alert is suppressed no matter which fragment raised it.
 */
package com.quavitor.player.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidadvance.topsnackbar.TSnackbar;
import com.quavitor.player.R;
import com.quavitor.player.common.widgets.ContentContainerFragment;
import com.quavitor.player.network.HttpRequest;
import com.quavitor.player.objects.ErrorMessage;
import com.quavitor.player.utils.MessageManager;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;

public class STBaseFragment extends Fragment {
    /**
     * Shared by all instances: showAlert records here when and what it last showed, and drops the
     * same text if it comes again within 3000 ms.
     */
    public static long lastNotificationTime;
    public static String lastNotificationMessage;

    /**
     * Counts show requests absorbed by this fragment's own indicator view, including requests
     * forwarded from descendants; the view is hidden only when this count returns to 0.
     */
    private int visibleLoaderCount = 0;
    /**
     * Counts startLoadingIndicator calls made by this fragment that no stopLoadingIndicator has
     * matched yet; onDestroy drains it so the ancestor that owns the view stays balanced.
     */
    private int startedLoadersCount = 0;
    protected View view;
    protected ProgressBar progress;

    /**
     * Common HTTP error callback: it releases one loader count, alerts only when a view exists,
     * and hides the layout's progress bar if there is one.
     */
    protected HttpRequest.ErrorListener errorListener = new HttpRequest.ErrorListener() {
        @Override
        public void onErrorResponse(ErrorMessage errorMessage) {
            stopLoadingIndicator();
            if (view != null)
                alert(errorMessage, view);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Null when the layout has no R.id.progress view; errorListener checks for that.
        progress = (ProgressBar) view.findViewById(R.id.progress);
    }



    /**
     * The view argument is not read; the text reaches ExceptionsHandler wrapped in an IOException,
     * and nothing happens once the fragment is detached and getContext() is null.
     */
    protected void alert(String message, View view) {
        if (getContext() != null) {
            ExceptionsHandler.handleUserAwareExceptionNew(getContext(), new IOException(message));
        }
    }

    /**
     * Builds a short top snackbar with the given background colour, white text and a font loaded
     * from assets; returns null if the view is null or has no parent.
     */
    private TSnackbar get(String message, View view, int colorId) {
        if (view != null && view.getParent() != null) {
            TSnackbar mSnackbar = TSnackbar.make(view, message, TSnackbar.LENGTH_SHORT);
            View mSnackbarView = mSnackbar.getView();
            mSnackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), colorId));
            TextView mTextView = (TextView) mSnackbarView.findViewById(R.id.snackbar_text);
            mTextView.setTextColor(Color.WHITE);
            mTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Edmondsans-Regular.otf"));
            return mSnackbar;
        } else
            return null;
    }

    /**
     * Maps a server error to user text: "Bad credentials" gives the login message, a description
     * containing "Unable to resolve host" gives "No connection", any other description is shown as
     * is, and otherwise status plus message is shown, e.g. "500 Internal Server Error". If both
     * fields are null, nothing is shown.
     */
    protected void alert(ErrorMessage errorMessage, View view) {
                if ("Bad credentials".equals(errorMessage.error_description)) {
                    alert("Incorrect username or password", view);
                } else if (errorMessage.error_description != null) {
                    if (errorMessage.error_description.contains("Unable to resolve host")) {
                        alert("No connection", view);

                    } else {
                        alert(errorMessage.error_description, view);
                    }
                } else if (errorMessage.message != null) {
                    alert(errorMessage.status + " " + errorMessage.message, view);
                }
     }

    @Override
    public void onDestroy() {
        // Runs before super so that counts this fragment still holds on its own or an ancestor's
        // indicator are released first.
        stopAllStartedLoaders();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each item with neither an action view nor an icon gets a TextView showing its title; the
        // click listener forwards to onOptionsItemSelected, because clicks on a custom action view
        // do not go through normal menu selection.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getActionView() == null && item.getIcon() == null) {
                item.setActionView(R.layout.action_text_item);
                final TextView textView = (TextView) item.getActionView();
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(item);
                    }
                });
                textView.setText(item.getTitle());
                item.setActionView(textView);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The custom TextViews do not follow the item's enabled state by themselves, so it is
        // copied over on every menu preparation.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (item.getActionView() != null) {
                item.getActionView().setEnabled(item.isEnabled());
            }
        }
    }

    /**
     * Delegates to the container fragment and only logs when that fragment cannot be found.
     */
    protected void setHasSensorPanel(boolean visible) {
        ContentContainerFragment contentContainerFragment = getContentContainerFragment();
        if (contentContainerFragment != null) {
            contentContainerFragment.setHasSensorPanel(visible);
        } else {
            Log.e("STBaseFragment", "Can't show sensor panel because ContentFragment can't be found");
        }
    }

    protected void showSensorsNoConnectionPanel() {
        ContentContainerFragment contentContainerFragment = getContentContainerFragment();
        if (contentContainerFragment != null) {
            contentContainerFragment.showSensorsNoConnectionPanel();
        } else {
            Log.e("STBaseFragment", "Can't show sensor panel because ContentFragment can't be found");
        }
    }

    protected ContentContainerFragment getContentContainerFragment() {
        // Found by its class-name tag in the activity's fragment manager; returns null if it is
        // not added, and needs the fragment to be attached, because getActivity() must be
        // non-null.
        return (ContentContainerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ContentContainerFragment.class.getName());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // If we are in embedded mode, then use the root fragment to deliver the activity result back
        // directly. This is how multiple embedded fragments can get this force delivered to the
        // fragment that actually started the activity.
        if (getParentFragment() == null) {
            super.startActivityForResult(intent, requestCode);
        } else {
            // Climbs to the topmost ancestor. When that ancestor is an STBaseFragment, its
            // onActivityResult below fans the result back down level by level.
            Fragment root = this;
            while (root.getParentFragment() != null) {
                root = root.getParentFragment();
            }
            root.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each non-null child receives every result, and STBaseFragment children repeat this for
        // their own children, so every receiver must filter by requestCode.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The alert is shown only for a non-null message that differs from the last one or arrives
     * more than 3000 ms later, and that neither contains "cancellation" (any case) nor equals the
     * home-court text. Example: "Saved" at t=1000 is shown; again at 2500 it is dropped (1500 ≤
     * 3000); at 4500 it is shown (3500 > 3000). Filtered messages leave the timestamp unchanged.
     */
    protected void showAlert(String message, boolean isError) {
        if (isAdded()) {
            Context context1 = getContext();
            long mills = System.currentTimeMillis();
            if (message != null
                    && ((lastNotificationMessage == null
                    || !lastNotificationMessage.equals(message))
                    || ((mills - lastNotificationTime) > 3000))
                    && !message.toLowerCase().contains("cancellation")
                    && !"Failed saving home court messages".equals(message)) {
                lastNotificationTime = mills;
                lastNotificationMessage = message;
                if (context1 != null) {
                    // Success messages need an AppCompatActivity context; errors, and successes
                    // without one, go to ExceptionsHandler.
                    if (!isError && context1 instanceof AppCompatActivity) {
                        MessageManager.showSuccessfulInfoMessage(((AppCompatActivity) context1), message);
                    } else {
                        ExceptionsHandler.handleUserAwareExceptionNew(getContext(), new STBaseFragmentErrorMessage(message));
                    }
                }
            }
        }
    }

    protected void showError(int resourceId) {
        showAlert(getString(resourceId), true);
    }

    protected void showError(String error) {
        showAlert(error, true);
    }

    protected void showMessage(int resourceId) {
        showAlert(getString(resourceId), false);
    }

    protected void showMessage(String message) {
        showAlert(message, false);
    }

    /**
     * Skips non-STBaseFragment parents and returns the nearest STBaseFragment ancestor, or null at
     * the top.
     */
    private STBaseFragment findSTParentFragment() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof STBaseFragment) {
                return (STBaseFragment) parent;
            }
            parent = parent.getParentFragment();
        }
        return null;
    }

    protected void startLoadingIndicator() {
        startedLoadersCount++;
        showLoadingIndicator();
    }

    /**
     * If this fragment has no indicator view, the request goes to the nearest STBaseFragment
     * ancestor; if there is none, it is dropped and no visible count changes.
     */
    private synchronized void showLoadingIndicator() {
        View view = getActivityIndicatorView();
        if (view != null) {
            visibleLoaderCount++;
            view.setVisibility(View.VISIBLE);
        } else {
            STBaseFragment baseParentFragment = findSTParentFragment();
            if (baseParentFragment != null) {
                baseParentFragment.showLoadingIndicator();
            }
        }
    }

    /**
     * Returns null by default, so requests bubble up; a subclass overrides this to own the
     * indicator.
     */
    protected View getActivityIndicatorView() {
        return null;
    }

    public void stopLoadingIndicator() {
        // The floor at zero keeps the count from going negative, but hideLoadingIndicator still
        // runs when the count is already zero.
        if (startedLoadersCount > 0) {
            startedLoadersCount--;
        }
        hideLoadingIndicator();
    }

    private synchronized void hideLoadingIndicator() {
        View view = getActivityIndicatorView();
        if (view != null) {
            // Example: two shows make the count 2; the first hide leaves 1 and the view stays
            // visible; the second hide reaches 0 and sets GONE.
            if (visibleLoaderCount > 0) {
                visibleLoaderCount--;
                //Should be hide on 0-count only
                if (visibleLoaderCount == 0) {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            STBaseFragment baseParentFragment = findSTParentFragment();
            if (baseParentFragment != null) {
                baseParentFragment.hideLoadingIndicator();
            }
        }
    }

    /**
     * The loop ends because each stopLoadingIndicator call lowers startedLoadersCount while it is
     * positive.
     */
    private void stopAllStartedLoaders() {
        // stopLoadingIndicator() decrements the counter, so loop until it reaches zero
        while (startedLoadersCount > 0) {
            stopLoadingIndicator();
        }
    }

    public STBaseActivity getSTActivity() {
        // A detached fragment has a null activity, fails the instanceof check and also throws.
        FragmentActivity activity = getActivity();
        if (activity instanceof STBaseActivity) {
            return (STBaseActivity) activity;
        } else {
            throw new IllegalStateException("Shot Tracker fragment must be attached to STBaseActivity class instance");
        }
    }

    protected ActionBar getSupportActionBar() {
        FragmentActivity activity = getActivity();
        // Returns null when detached or hosted by a non-AppCompat activity, and also whatever null
        // the activity returns when it has no action bar.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            return appCompatActivity.getSupportActionBar();
        }

        return null;
    }

    /**
     * Unchecked exception whose only role here is to carry showAlert's text to ExceptionsHandler.
     */
    private static class STBaseFragmentErrorMessage extends RuntimeException {
        private STBaseFragmentErrorMessage(String message) {
            super(message);
        }
    }
}
