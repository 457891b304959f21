/*
 * Two unauthenticated account-recovery calls to the backend. One posts an email as JSON to the
 * forgot-username endpoint. The other posts an empty body to the forgot-password path with the
 * user name put into it. Both return null on success and turn parse, server and I/O failures into
 * ModelOperationException.
 */
package com.quavitor.player.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quavitor.player.network.Backend;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.loaders.ModelOperation;
import com.quavitor.player.utils.loaders.ModelOperationException;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

public class RestoreCredentialsFlow {

	public static class RequestUserNameOperation implements ModelOperation<Void> {
		private final String email;

		public RequestUserNameOperation(String email) {
			this.email = email;
		}

		@Override
		public Void perform(Context context) throws ModelOperationException {
			Backend backend = Lookup.getInstance().lookup(Backend.class);
			try {
				JsonObject jsonObject = new JsonObject();
				jsonObject.addProperty("email", email);
				// The (Object[]) null cast passes a null varargs array, meaning no format
				// arguments, rather than one null argument.
				backend.postUnAuthorizedJSON(this,
						jsonObject, "v2/userService/forgotusername/", (Object[]) null);
				return null;
			} catch (ServerResponseParseException | Backend.ErrorFromServer
					| IOException e) {
				throw new ModelOperationException(e);
			}
		}
	}

	public static class CheckUserNameOperation implements ModelOperation<Void> {
		private final String userName;

		public CheckUserNameOperation(String userName) {
			this.userName = userName;
		}

		@Override
		public Void perform(Context context) throws ModelOperationException {
			Backend backend = Lookup.getInstance().lookup(Backend.class);
			try {
				// The body is empty because the user name goes into the path through %1$s. The
				// call's return value is ignored, and only failure matters.
				backend.readJSONUnAuthorized(this,
						new Request.Builder().post(RequestBody.create(null,
								new byte[0])),
								"v2/userService/forgotpassword/%1$s/", userName);
			} catch (ServerResponseParseException | Backend.ErrorFromServer
					| IOException e) {
				throw new ModelOperationException(e);
			}
			return null;
		}
	}
}
