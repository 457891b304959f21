/*
 * Registers the user for a challenge with a PUT that has no request entity and returns the
 * server's ChallengeRegistration in the result bundle. Arguments come from one of two factories,
 * either a full challenge URL or a challenge id that is formatted into the endpoint string.
 * getEndpoint uses whichever was supplied, and getRegistrationResult reads the parsed registration
 * back out.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.quavitor.player.R;
import com.quavitor.player.network.api.GsonHolder;
import com.quavitor.player.network.api.STBaseResponseHandler;
import com.quavitor.player.network.api.STPutRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;
import com.quavitor.player.network.core.exceptions.HttpRequestException;
import com.quavitor.player.obj.ChallengeRegistration;

public class RegisterForChallengeRequest extends STPutRequest{

    /**
     * Argument keys. Each factory sets exactly one of them, and getEndpoint relies on this to
     * decide how to build the URL.
     */
    private static String ARG_CHALLENGE_ID = "ARG_CHALLENGE_ID";
    private static String ARG_URL = "ARG_URL";

    private static final String RESULT_CHALLENGE_REGISTRATION = "RESULT_CHALLENGE_REGISTRATION";

    public static Bundle createArguments(String challengeUrl) {

        Bundle result = new Bundle();

        result.putString(ARG_URL, challengeUrl);

        return result;
    }

    public static Bundle createArgumentsForId(String challengeId) {

        Bundle result = new Bundle();

        result.putString(ARG_CHALLENGE_ID, challengeId);

        return result;
    }

    public static ChallengeRegistration getRegistrationResult(Bundle resultBundle){
        return resultBundle.getParcelable(RESULT_CHALLENGE_REGISTRATION);
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        // No entity is built; the target challenge is identified only through the endpoint.
        return null;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData)
                    throws HttpRequestException {

                ChallengeRegistration challengeRegistration = GsonHolder.getGSONInstance().fromJson(responseData, ChallengeRegistration.class);

                Bundle result = new Bundle();
                result.putParcelable(RESULT_CHALLENGE_REGISTRATION, challengeRegistration);
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // A supplied URL takes priority and is used as it is; otherwise the id is substituted into
        // the template. If neither key was set, the id lookup yields null.
        if(getArguments().containsKey(ARG_URL)){
            return getArguments().getString(ARG_URL);
        }else{
            return context.getString(R.string.request_challenge_register, getArguments().getString(ARG_CHALLENGE_ID));
        }
    }

}
