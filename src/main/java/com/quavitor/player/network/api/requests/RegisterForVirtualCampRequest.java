/*
 * Registers for a virtual camp with a PUT that has no request entity, addressed by a numeric camp
 * id placed into the endpoint. Gson parses the response into a VirtualCampRegistration, which is
 * stored in the result bundle, and callers read it back through getRegistrationResult.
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
import com.quavitor.player.obj.VirtualCampRegistration;

public class RegisterForVirtualCampRequest extends STPutRequest{

    private static String ARG_VIRTUAL_CAMP_ID = "ARG_VIRTUAL_CAMP_ID";
    private static final String RESULT_VIRTUAL_CAMP_REGISTRATION = "RESULT_VIRTUAL_CAMP_REGISTRATION";

    /**
     * The id is stored as a long and later passed to the endpoint template in getEndpoint.
     */
    public static Bundle createArguments(long virtualCampId) {

        Bundle result = new Bundle();

        result.putLong(ARG_VIRTUAL_CAMP_ID, virtualCampId);

        return result;
    }

    public static VirtualCampRegistration getRegistrationResult(Bundle resultBundle){
        return resultBundle.getParcelable(RESULT_VIRTUAL_CAMP_REGISTRATION);
    }

    @Override
    public STRequestEntity createSTRequestEntity(Context context) {
        return null;
    }

    @Override
    protected STResponseHandler createSTResponseHandler(Context context) {
        return new STBaseResponseHandler() {
            @Override
            public Bundle handleResponseData(Context context, JsonElement responseData)
                    throws HttpRequestException {

                // Gson returns null for a JSON null body, in which case the bundle holds a null
                // registration.
                VirtualCampRegistration campRegistration = GsonHolder.getGSONInstance().fromJson(responseData, VirtualCampRegistration.class);

                Bundle result = new Bundle();
                result.putParcelable(RESULT_VIRTUAL_CAMP_REGISTRATION, campRegistration);
                return result;
            }
        };
    }

    @Override
    protected String getEndpoint(Context context) {
        // getLong returns 0 when the argument is missing, so arguments not built by
        // createArguments address camp id 0.
        return context.getString(R.string.request_virtual_camp_registration, getArguments().getLong(ARG_VIRTUAL_CAMP_ID));
    }

    
}
