/*
 * Asks with a Yes and No dialog whether to save the shoot-around results, and passes the answer to
 * the parent fragment. The dialog is not cancelable, so the user must press a button. If the
 * parent does not implement AskSyncResultsDialogListener, an error is logged and both buttons do
 * nothing.
 */
package com.quavitor.player.ui.shootaround;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.quavitor.player.R;
import com.quavitor.player.common.widgets.dialogs.STMessageDialogFragment;
import com.quavitor.player.utils.log.Log;

public class AskSyncResultsDialogFragment extends STMessageDialogFragment {

    private AskSyncResultsDialogListener listener;

    public static AskSyncResultsDialogFragment newInstance(Context context) {
        AskSyncResultsDialogFragment fragment = new AskSyncResultsDialogFragment();
        // The message, extra message and button labels travel as fragment arguments, so they are
        // rebuilt along with the fragment.
        Bundle args = new STMessageDialogFragment.Configurator(1)
                .setMessage(context.getString(R.string.shoot_around_save_dialog_message))
                .setExtraMessage(context.getString(R.string.shoot_around_save_dialog_extra_message))
                .setPositiveButtonText(context.getString(R.string.yes_btn))
                .setNegativeButtonText(context.getString(R.string.no_btn))
                .buildArguments();
        fragment.setArguments(args);

        fragment.setCancelable(false);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is looked up in onCreate, so the dialog must be shown from a child fragment
        // manager whose parent implements the interface.
        if (getParentFragment() != null && getParentFragment() instanceof AskSyncResultsDialogListener) {
            listener = (AskSyncResultsDialogListener) getParentFragment();
        } else {
            Log.e("AskSyncResultsDialog", "Parent Fragment should be instance of AskSyncResultsDialogListener");
        }
    }

    @Override
    protected void onNegativeClicked() {
        if (listener != null) {
            listener.onSyncDeclined();
        }
    }

    @Override
    protected void onPositiveClicked() {
        if (listener != null) {
            listener.onSyncConfirmed();
        }
    }

    /**
     * The parent fragment implements this; Yes calls onSyncConfirmed and No calls onSyncDeclined.
     */
    public interface AskSyncResultsDialogListener {
        void onSyncConfirmed();

        void onSyncDeclined();
    }
}
