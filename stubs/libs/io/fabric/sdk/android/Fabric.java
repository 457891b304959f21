// Stand-in for the Fabric SDK, which no registry here serves: called members only; logs where the app logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Starts kits. The stand-in has nothing to start, so it only logs which kits it was given.
 */
public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getName());
        }
    }
}
