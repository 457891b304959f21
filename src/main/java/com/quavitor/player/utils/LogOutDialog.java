/*
 * Confirms the logout before acting on it. The dialog keeps no state: confirming makes the single
 * App.getInstance().logout() call from the positive button's click, and the negative button has no
 * listener, so it only dismisses.
 */
package com.quavitor.player.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.quavitor.player.App;
import com.quavitor.player.R;

/**
 * Asks to confirm the logout; only "yes" logs out. Back or a tap outside just closes it.
 */
public class LogOutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.confirm_logout_message)
                .setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        App.getInstance().logout();
                    }
                })
                .setNegativeButton(R.string.no_btn, null)
                .create();
    }
}
