/*
 * Posts a password reset to a fixed endpoint, sending the user name, the temporary password and
 * the new password from the arguments as a flat JSON object. createSTResponseHandler returns null,
 * so no handler is supplied for the reply.
 */
package com.quavitor.player.network.api.requests;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavitor.player.R;
import com.quavitor.player.network.api.STJsonEntity;
import com.quavitor.player.network.api.STPostRequest;
import com.quavitor.player.network.api.STRequestEntity;
import com.quavitor.player.network.api.STResponseHandler;

public class ResetPasswordRequest extends STPostRequest {

	private static final String ARG_USER_NAME = "ARG_USER_NAME";
	private static final String ARG_TEMP_PASSWORD = "ARG_TEMP_PASSWORD";
	private static final String ARG_NEW_PASSWORD = "ARG_NEW_PASSWORD";

	/**
	 * All three values are carried only in the request body, never in the endpoint URL.
	 */
	public static Bundle createArguments(String userName, String tempPassword, String newPassword){

		Bundle result = new Bundle();
		result.putString(ARG_USER_NAME, userName);
		result.putString(ARG_TEMP_PASSWORD, tempPassword);
		result.putString(ARG_NEW_PASSWORD, newPassword);

		return result;
	}

	@Override
	protected String getEndpoint(Context context) {
		return context.getString(R.string.request_reset_password);
	}

	@Override
	public STRequestEntity createSTRequestEntity(Context context) {
		return new STJsonEntity() {
			@Override
			public JsonElement getJSONBody(Context context) {

				// The field names userName, tempPassword and newPassword form the wire format.
				// addProperty writes a JSON null for any argument that is missing from the bundle.
				JsonObject requestJsonObject = new JsonObject();
				requestJsonObject.addProperty(
						"userName",
						getArguments().getString(ARG_USER_NAME)
				);
				requestJsonObject.addProperty(
						"tempPassword",
						getArguments().getString(ARG_TEMP_PASSWORD)
				);
				requestJsonObject.addProperty(
						"newPassword",
						getArguments().getString(ARG_NEW_PASSWORD)
				);

				return requestJsonObject;
			}
		};
	}

	@Override
	protected STResponseHandler createSTResponseHandler(Context context) {
		return null;
	}
}
