/*
 * Profile fragment that defines no requests of its own; both of its API callbacks do nothing with
 * any result.
 */
package com.quavitor.player.ui.profile;

import android.os.Bundle;

import com.quavitor.player.ui.STAPIFragment;

public class PlayerActivityFragment extends STAPIFragment {
    public final static String TAG = PlayerActivityFragment.class.getName();

    @Override
    public void onAPICallSucceeded(int requestId, Bundle inputParams, Bundle outputParams) {

    }

    @Override
    public void onAPICallFailed(int requestId, String message, Bundle inputParams) {

    }
}
