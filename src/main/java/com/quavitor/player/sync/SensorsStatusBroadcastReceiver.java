/*
 * Listens for sensor-service broadcasts. When the action reports that the wrist sensor has
 * connected, it starts an asynchronous shot-profile request, and it ignores any other action.
 */
package com.quavitor.player.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavitor.player.network.api.requests.GetShotProfilesRequest;
import com.quavitor.player.network.core.APIRequestExecutor;
import com.quavitor.player.sensorlibrary.SensorService;

public class SensorsStatusBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so an intent with a null action simply fails the test.
        if (SensorService.INTENT_ACTION_WRIST_CONNECTED.equals(intent.getAction())) {
            new APIRequestExecutor(GetShotProfilesRequest.class).executeAsync(context);
        }
    }
}
