/*
 * GETs the ball gear types and passes the reply to GearTypeResponseHandler with gear type 2.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.GearTypeResponseHandler;

public class GetBallGearTypeRequest extends STGetRequest{

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        // gear type 2: ball
        return new GearTypeResponseHandler(2);
    }

    @Override
    protected String getEndpoint(Context context) {
        // Fixed endpoint with no arguments.
        return context.getString(R.string.request_get_ball_gear_type);
    }
}
