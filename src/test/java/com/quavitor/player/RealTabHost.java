package com.quavitor.player;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a device: Robolectric's built-in ShadowTabHost keeps the tabs
 * in a list and adds their indicators to the TabHost instead of its TabWidget, so the app's tab bar
 * (MainActivity, ProfileFragment2x) would be empty. Registered with its Spec in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabHost.TabSpec keep its indicator and content as on a device. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
