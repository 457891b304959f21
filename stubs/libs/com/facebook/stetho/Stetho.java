// Stand-in for Stetho, which no registry here serves: called members only; logs where the app logs.
package com.facebook.stetho;

import android.content.Context;
import android.util.Log;

/**
 * No debug bridge here: initializing only logs.
 */
public class Stetho {
    private static final String TAG = "Stetho";

    public static void initializeWithDefaults(Context context) {
        Log.d(TAG, "initializeWithDefaults: no inspector in this build");
    }
}
