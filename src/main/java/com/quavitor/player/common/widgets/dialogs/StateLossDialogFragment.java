/*
 * Shows and dismisses a dialog fragment through state-loss-tolerant calls, so it can be used after
 * the host has saved its state.
 */
package com.quavitor.player.common.widgets.dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class StateLossDialogFragment extends DialogFragment {

    public void show(final FragmentManager fragmentManager){
        // An instance that is already attached is dismissed first, so the same object can be added
        // again.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, null);
        if (!fragmentManager.isDestroyed()) {
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            try {
                super.dismiss();
            } catch (final IllegalStateException e){}
        }
    }
}
