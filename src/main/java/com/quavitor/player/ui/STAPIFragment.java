/*
 * Base fragment that creates its APICallManager lazily, bound to the current activity and to
 * itself as callback, and drops all tracked requests' listeners when destroyed.
 */
package com.quavitor.player.ui;

/**
 * Base class for QuaviTor's fragments using API Calls.
 */
public abstract class STAPIFragment extends STBaseFragment implements APICallManager.APICallback {

    private APICallManager apiCallManager;

    @Override
    public void onDestroy() {
        // Only unregisters and forgets running requests without cancelling them, so later results
        // are no longer delivered to this fragment.
        getAPICallManager().performUnregisterListeners();
        super.onDestroy();
    }

    public APICallManager getAPICallManager() {
        if (apiCallManager != null) {
            return apiCallManager;
        } else {
            // The first call needs the fragment to be attached; after that, the cached manager is
            // returned even if the fragment is detached.
            if (getActivity() != null) {
                apiCallManager = new APICallManager(getActivity(), this);
                return apiCallManager;
            } else {
                throw new IllegalStateException("Fragment " + this + " not attached to Activity");
            }
        }
    }

}
