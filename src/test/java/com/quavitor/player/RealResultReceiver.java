package com.quavitor.player;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * Lets ResultReceiver run its own code, as on a device: Robolectric's built-in ShadowResultReceiver
 * calls onReceiveResult at once on the sending thread, where a device posts it to the receiver's
 * Handler. TwitterHelper's receiver, sent from BackgroundTaskService's threads, updates the share
 * dialog, which only the main thread may touch. Registered by the tests that need it (@Config).
 */
@Implements(ResultReceiver.class)
public class RealResultReceiver {
}
