/*
 * Requests the banner shown on the home court screen; building the endpoint and parsing the reply
 * are left to a resource string and to BannerResponseHandler.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.quavitor.player.R;
import com.quavitor.player.network.api.STGetRequest;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.api.requests.handlers.BannerResponseHandler;
import com.quavitor.player.obj.InfoBanner;

public class GetHomecourtBannerRequest extends STGetRequest {

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new BannerResponseHandler();
    }

    @Override
    protected String getEndpoint(Context context) {
        return context.getString(R.string.request_homecourt_banner);
    }

    /**
     * Expects the handler's result Bundle to hold the InfoBanner under the RESULT_BANNER key, and
     * returns null when it is absent.
     */
    public static InfoBanner getResultBanner(Bundle bundle){
        return bundle.getParcelable("RESULT_BANNER");
    }
}
