/*
 * Shows and hides loading indicators by changing their visibility. The Fragment and View overloads
 * act on the view with id loading_indicator; the specified variants take any id and go through
 * ViewUtils.changeVisibility.
 */
package com.quavitor.player.utils.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.quavitor.player.R;
import com.quavitor.player.utils.ViewUtils;

public class LoadingIndicator {

    /**
     * Finds the indicator, then passes it on as the parent; findViewById also matches a view's own
     * id, so the second lookup returns that same view.
     */
    public static void start(Fragment fragment) {
        start(getIndicatorView(fragment));
    }

    public static void stop(Fragment fragment) {
        stop(getIndicatorView(fragment));
    }

    public static void start(View parent) {
        getIndicatorView(parent).setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
     */
    public static void stop(View parent) {
        getIndicatorView(parent).setVisibility(View.GONE);
    }

    private static View getIndicatorView(View parent) {
        return parent.findViewById(R.id.loading_indicator);
    }

    public static void startSpecifiedLoadingIndicator(View parent, int loadingIndicatorID) {
        ViewUtils.changeVisibility(parent, loadingIndicatorID, true);
    }

    public static void stopSpecifiedLoadingIndicator(View parent, int loadingIndicatorID) {
        ViewUtils.changeVisibility(parent, loadingIndicatorID, false);
    }

    private static View getIndicatorView(Fragment fragment) {
        return ViewUtils.findViewByID(fragment, R.id.loading_indicator);
    }

    /**
     * Gives false when the fragment has no loading_indicator view.
     */
    public static boolean isStarted(Fragment fragment) {
        View indicatorView = getIndicatorView(fragment);
        return indicatorView != null
                && indicatorView.getVisibility() == View.VISIBLE;
    }
}
