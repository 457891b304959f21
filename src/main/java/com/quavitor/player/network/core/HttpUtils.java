/*
 * Answers whether the device is connected by delegating to AppUtils.isConnected.
 */
package com.quavitor.player.network.core;

import android.content.Context;

import com.quavitor.player.utils.AppUtils;

public class HttpUtils {

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isConnected(context);
    }
}
