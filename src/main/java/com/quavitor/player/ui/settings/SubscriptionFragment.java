/*
 * Shows the subscription screen by inflating its layout. The class adds no state or behavior
 * beyond what STBaseFragment provides.
 */
package com.quavitor.player.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quavitor.player.R;
import com.quavitor.player.ui.STBaseFragment;

public class SubscriptionFragment extends STBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription, container, false);
    }
}
