package com.quavitor.player.utils.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Wraps the logic to determine if a fragment is visible/hidden
 */
abstract class FragmentUIVisibilityCallback {

    // whether the UI associated with this fragment is currently displayed
    private boolean displayed = false;

    private final Fragment fragment;

    /**
     * The fragment must already have a FragmentManager when this is constructed. Passing false
     * limits the listener to fragments directly in that manager.
     */
    public FragmentUIVisibilityCallback(@NonNull Fragment fragment){
        this.fragment = fragment;

        //this fragment should receive a callback when it is visible to the user.
        //so register a listener to fragment manager lifecycle events
        fragment.getFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentResumed(FragmentManager fm, Fragment f) {
                        if (f == fragment) {
                            // Being resumed is not enough: displayIfRequired also requires the
                            // user visible hint.
                            displayIfRequired();
                        }
                    }

                    @Override
                    public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                        // Hiding on view destruction lets onHide release UI before the view is
                        // gone.
                        if (f == fragment) {
                            //hide UI elements
                            hide();
                        }
                    }

                    @Override
                    public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                        if (f == fragment) {
                            //unregister this callback
                            fm.unregisterFragmentLifecycleCallbacks(this);
                        }
                    }
                },
                false);
    }

    /**
     * should be called by the fragment in it's {@link
     * Fragment#setUserVisibleHint(boolean)} method
     */
    public void onVisibilityHintChange() {
        if (fragment.getUserVisibleHint()) {
            displayIfRequired();
        } else {
            //hide UI elements
            hide();
        }
    }

    private void displayIfRequired(){
        // The displayed flag makes onDisplay and onHide strictly alternate. Repeated resumes or
        // hint changes do not repeat either one.
        if (!displayed
                && fragment.isResumed()
                && fragment.getUserVisibleHint()) {

            onDisplay();

            //mark UI as displayed
            displayed = true;
        }
    }

    private void hide(){
        if (displayed) {

            //dispose the displayed UI
            onHide();

            //mark UI as hidden
            displayed = false;
        }
    }

    protected abstract void onHide();

    protected abstract void onDisplay();

}
