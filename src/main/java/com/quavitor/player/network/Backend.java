/*
 * Sends JSON requests to the web service through OkHttp and turns the responses into Gson elements
 * or character streams. Common headers are built once in the constructor and added to every
 * request. An endpoint is the service root plus a path formatted with Locale.US, and paths given
 * as resource ids get a "v2/" prefix. Authorized calls get their credentials from the
 * BackendAuthorization found through Lookup; on ExpiredAccessTokenException they refresh the token
 * and retry once. ResponseHandler sorts each response into 401/400 auth errors, the
 * data/code/status envelope, plain JSON, or an HTTP code of 400 or more, which becomes
 * ErrorFromServer.
 */
package com.quavitor.player.network;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.builder.Builders;
import com.quavitor.player.R;
import com.quavitor.player.network.core2.MissingPreviousAuthorizationException;
import com.quavitor.player.network.core2.ServerResponseParseException;
import com.quavitor.player.network.core2.UserNotAuthorizedException;
import com.quavitor.player.ui.ExceptionsHandler;
import com.quavitor.player.utils.Lookup;
import com.quavitor.player.utils.SilentJSONObject;
import com.quavitor.player.utils.log.Log;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class Backend {
	private static final String TAG = Backend.class.getName();

	private final Context context;
	/**
	 * Unmodifiable after construction and returned as is by getCommonHeaders. X-Time-Zone holds
	 * the default zone ID read once at construction, so a later change of time zone does not show
	 * here.
	 */
	private final Map<String, String> commonHeaders;

	public Backend(Context context) {
		this.context = context;
		Map<String, String> commonHeaders = new HashMap<>();
		commonHeaders.put("application-id",
		                  context.getString(R.string.header_application_id));
		commonHeaders.put("X-ClientApp-Name",
		                  context.getString(R.string.header_x_client_app_name));
		commonHeaders.put("Accept", "application/json");
		commonHeaders.put("api-version", "2.2");
		commonHeaders.put(HEADER_CLIENT_ID,
		                  context.getString(R.string.header_client_id));
		commonHeaders.put("User-Agent", "ST-Android");
		commonHeaders.put("X-Time-Zone", TimeZone.getDefault().getID());
		this.commonHeaders = Collections.unmodifiableMap(commonHeaders);
	}

	public Map<String, String> getCommonHeaders() {
		return commonHeaders;
	}

	/**
	 * Formats the path with Locale.US so that digits stay ASCII. For example, "teams/%d" with 42
	 * gives the root plus "teams/42". A varargs call with no arguments passes an empty array, not
	 * null, so the path still goes through String.format.
	 */
	private Request.Builder setEndPoint(Request.Builder builder, String endPoint,
	                                    Object... args) {
		return builder.url(com.quavitor.player.BuildConfig.WEB_SERVICE_ROOT +
				                      ((args != null) ?
						                      String.format(Locale.US, endPoint, args) :
						                      endPoint));
	}

	/**
	 * Resolves the path from a string resource and adds the "v2/" prefix before formatting.
	 */
	private Request.Builder setEndPoint(Request.Builder builder, int endPointId,
	                                    Object... args) {
		return setEndPoint(builder, "v2/" + context.getString(endPointId), args);
	}

	/**
	 * header() replaces any value already set under the same name, so the common headers override
	 * earlier ones.
	 */
	public Request.Builder setCommonHeaders(Request.Builder builder) {
		for (String headerName : commonHeaders.keySet()) {
			builder.header(headerName, commonHeaders.get(headerName));
		}
		return builder;
	}

	/**
	 * Adds the common headers last and runs the call on the shared client. execute() blocks the
	 * calling thread until the response arrives.
	 */
	private Response doRequest(Request.Builder builder) throws IOException {
		return BackendNetworking.CLIENT.newCall(setCommonHeaders(builder).build()).execute();
	}

	/**
	 * Same header set for an Ion request builder, added with addHeader.
	 */
	public void setCommonHeaders(Builders.Any.B bb) {
		for (String headerName : commonHeaders.keySet()) {
			bb.addHeader(headerName, commonHeaders.get(headerName));
		}
	}

	/**
	 * Applies no authorization. The caller supplies the builder with its method and body already
	 * set.
	 */
	public JsonElement readJSONUnAuthorized(Object requestId,
	                                        Request.Builder builder,
	                                        String endPoint, Object... args)
			throws IOException, ServerResponseParseException, ErrorFromServer,
			ExpiredAccessTokenException {
		return readJSON(setEndPoint(builder, endPoint, args), requestId);
	}

	private JsonElement readJSON(Request.Builder builder, Object request_id) throws IOException,
	                                                                                ServerResponseParseException,
	                                                                                ErrorFromServer,
	                                                                                ExpiredAccessTokenException {
		return ResponseHandler.getJson(doRequest(builder));
	}

	public JsonElement getJSON(Object requestId, int endPoint, Object... args)
			throws MissingPreviousAuthorizationException, ErrorFromServer,
			       IOException, ServerResponseParseException,
			       UserNotAuthorizedException, ExpiredAccessTokenException {
		return authorizeAndReadJSON(setEndPoint(new Request.Builder().get(), endPoint, args), requestId);
	}

	public JsonElement getTeamAPIJSONNew(Object requestId, String endPoint,
	                                     Object... args) throws
			MissingPreviousAuthorizationException, ErrorFromServer,
			IOException, ServerResponseParseException,
			UserNotAuthorizedException, ExpiredAccessTokenException {
		return authorizeAndReadJSON(requestId, new Request.Builder().get(), endPoint, args);
	}

	/**
	 * OkHttp requires a body for PUT, so an empty JSON body is sent.
	 */
	public JsonElement putTeamAPIJSONNew(Object requestId, String endPoint,
	                                     Object... args) throws
			MissingPreviousAuthorizationException, ErrorFromServer,
			IOException, ServerResponseParseException,
			UserNotAuthorizedException, ExpiredAccessTokenException {
		return authorizeAndReadJSON(requestId,
		                            new Request.Builder().put(createJsonBody("")),
		                            endPoint, args);
	}

	public JsonElement postJSON(Object request_id,
	                            JsonElement jsonObjectToPost, String endPoint,
	                            Object... args)
			throws MissingPreviousAuthorizationException, ErrorFromServer,
			IOException, ServerResponseParseException,
			UserNotAuthorizedException, ExpiredAccessTokenException {
		return authorizeAndReadJSON(request_id, new Request.Builder().post(
				createJsonBody(jsonObjectToPost.toString())), endPoint, args);
	}

	public JsonElement authorizeAndReadJSON(Object requestId,
            Request.Builder builder,
            String endPoint, Object... args)
			throws UserNotAuthorizedException, IOException,
			ServerResponseParseException, ErrorFromServer,
			MissingPreviousAuthorizationException {
		return authorizeAndReadJSON(setEndPoint(builder, endPoint, args), requestId);
	}

	/**
	 * Authorizes the builder, then reads. On an expired access token it refreshes through the same
	 * builder and reads exactly once more. InvalidGrantError is caught before its superclass
	 * ErrorFromServer, so a rejected refresh passes straight up unreported. Any other server error
	 * on the retry is reported as serious trouble and rethrown.
	 */
	private JsonElement authorizeAndReadJSON(Request.Builder builder, Object requestId)
			throws UserNotAuthorizedException, IOException,
			ServerResponseParseException, ErrorFromServer,
			MissingPreviousAuthorizationException {
		BackendAuthorization ba = Lookup.getInstance().lookup(BackendAuthorization.class);
		ba.authorize(requestId, builder);
		try {
			return readJSON(builder, requestId);
		} catch (ExpiredAccessTokenException e) {
			Log.d(TAG, "Request: " + requestId + " failed with " +
					"ExpiredAccessTokenException: " + e.getMessage() +
					". Will try to refresh AT.");
			try {
				ba.refreshToken(requestId, builder);
				return readJSON(builder, requestId);
			} catch (InvalidGrantError error) { // failed refresh attempt
				throw error;
			} catch (ErrorFromServer errorFromServer) {
				ExceptionsHandler.handleSeriousUnexpectedRecoverableTrouble(TAG,
				                                                            "!!!! Double fail with AuthError for request: " +
						                                                            requestId,
				                                                            errorFromServer);
				throw errorFromServer;
			}
		}
	}

	/**
	 * Attention: requires authorization!!!
	 */
	public Reader getCharStream(Object requestId, String endPoint)
			throws UserNotAuthorizedException, IOException,
			MissingPreviousAuthorizationException, ErrorFromServer,
			ServerResponseParseException, ExpiredAccessTokenException {
		// No method is set, so OkHttp sends a GET.
		final Request.Builder builder = setEndPoint(new Request.Builder(), endPoint);
		BackendAuthorization ba = Lookup.getInstance().lookup(BackendAuthorization.class);
		ba.authorize(requestId, builder);
		try {
			// Follows the same authorize, refresh and retry-once steps as authorizeAndReadJSON. On
			// success the returned Reader still holds the open response body, so the caller must
			// close it.
			return openStream(builder);
		} catch (ExpiredAccessTokenException e) {
			Log.d(TAG, "Request: " + requestId + " failed with " +
					"ExpiredAccessTokenException: " + e.getMessage() +
					". Will try to refresh AT.");
			try {
				ba.refreshToken(requestId, builder);
				return openStream(builder);
			} catch (InvalidGrantError error) { // failed refresh attempt
				throw error;
			} catch (ErrorFromServer errorFromServer) {
				ExceptionsHandler.handleSeriousUnexpectedRecoverableTrouble(TAG,
                        "!!!! Double fail with AuthError for request: " +
                        requestId,
                        errorFromServer);
				throw errorFromServer;
			}
		}
	}

	@Deprecated
	public JsonElement postUnauthorizedJSON(int endPoint,
	                                        JsonElement jsonElement,
	                                        Object requestId)
			throws ErrorFromServer, IOException,
			ServerResponseParseException {
		try {
			return readJSON(setEndPoint(new Request.Builder().post(createJsonBody(jsonElement.toString())), endPoint),
                            requestId);
		} catch (ExpiredAccessTokenException e) {
			throw new IllegalStateException(e); // Unauthorized call. Token will never expire
		}
	}

	public JsonElement postUnAuthorizedJSON(Object requestId,
                                            JsonElement json, String endPoint,
                                            Object... args)
			throws ErrorFromServer, IOException,
			ServerResponseParseException {
		try {
			return readJSONUnAuthorized(requestId, new Request.Builder().post(
					createJsonBody(json.toString())), endPoint, args);
		} catch (ExpiredAccessTokenException e) {
			throw new IllegalStateException(e); // Unauthorized call. Token will never expire
		}
	}

	private Reader openStream(Request.Builder builder)
			throws IOException, ErrorFromServer {
		return ResponseHandler.getCharStream(doRequest(builder));
	}

	public JsonElement putJson(Object requestId, String json, int endPoint,
	                           Object... args)
			throws ServerResponseParseException, UserNotAuthorizedException,
			IOException, ExpiredAccessTokenException, ErrorFromServer,
			MissingPreviousAuthorizationException {
		return authorizeAndReadJSON(
				setEndPoint(new Request.Builder()
                        .put(createJsonBody(json)), endPoint, args), requestId);
	}

	/**
	 * Sends the string as UTF-8 JSON. An empty string gives a zero-length body.
	 */
	private static RequestBody createJsonBody(String json) {
		return RequestBody
				.create(MediaType.parse("application/json; charset=utf-8"), json);
	}

	/**
	 * Turns an OkHttp Response into a result or an exception. getJson closes the response in its
	 * finally block; getCharStream leaves the body open on success for the returned Reader.
	 */
	private static class ResponseHandler {
		private static final String TAG = ResponseHandler.class.getName();

		private static final String EXPIRED_ACCESS_TOKEN_MARK =
				"invalid_token";

		/**
		 * @return the response body for 400 and 401 responses, null for any other code
		 * @throws ExpiredAccessTokenException
		 * @throws com.quavitor.player.network.Backend.InvalidGrantError
		 * @throws java.io.IOException
		 */
		private static String checkExpectedAuthErrors(Response response)
				throws ExpiredAccessTokenException, InvalidGrantError, IOException {
			// Examines only 401 and 400. The body is read into a string once here and the response
			// is closed in finally, so the string is returned for callers that can no longer read
			// the body.
			int code = response.code();
			if (code == 401 || code == 400) {
				String errorText;
				try {
					String result = response.body().string();
					errorText = formExceptionMessage(code, result);
					String errorDescription = null;
					try {
						SilentJSONObject json = new SilentJSONObject(result);
						// A JSON "error" field replaces the generic code-and-content text. The
						// description stays null when that field is absent.
						errorText = json.getString("error", errorText);
						errorDescription = json.getString("error_description", null);
					} catch (JSONException e) {
						// not a JSON body, keep the generic message
					}

					Log.e(TAG, response.toString() + " failed with error: "
							 + errorText + ((errorDescription != null) ?
							"(" + errorDescription
									+ ")" :
							""));

					// Expiry is recognised on a 401 either from the error field or from a
					// WWW-Authenticate header equal to "invalid_token", ignoring case; a missing
					// header makes equalsIgnoreCase false. Example: a 401 with
					// {"error":"invalid_token"} throws ExpiredAccessTokenException.
					if (code == 401 && (EXPIRED_ACCESS_TOKEN_MARK
									.equalsIgnoreCase(errorText) ||
							EXPIRED_ACCESS_TOKEN_MARK
                                    .equalsIgnoreCase(response.headers().get("WWW-Authenticate")))) {
						throw new ExpiredAccessTokenException(errorText,
						                                      errorDescription);
					}

					// A 400 carrying "invalid_grant" becomes InvalidGrantError, which the retry
					// logic rethrows untouched.
					if (code == 400 && "invalid_grant".equalsIgnoreCase(errorText)) {
						throw new InvalidGrantError(errorText, errorDescription);
					}

					// Other 400/401 bodies are returned so that throwBackendErrorOnBadResponseCode
					// can turn them into ErrorFromServer.
					return result;
				} finally {
					response.close();
				}
			} else {
				return null;
			}
		}

		static JsonElement getJson(Response response)
				throws AuthError, ExpiredAccessTokenException, ErrorFromServer,
				IOException, ServerResponseParseException {
			try {
				String result = checkExpectedAuthErrors(response);
				if (result == null) {
					// For codes other than 400 and 401 the body has not been read yet.
					result = response.body().string();
				}

				try {
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(result);
					if (element.isJsonObject()) {
						JsonObject object = element.getAsJsonObject();
						// Envelope form: data is returned only when status is "success" and code
						// is below 400, so {"status":"success","code":200,"data":[1]} gives [1].
						// Status "error", or code 404, throws ErrorFromServer with the message
						// field. A missing code, status or message field raises
						// NullPointerException, which the RuntimeException handler below takes.
						if (object.has("data")) {
							int code = object.get("code").getAsInt();
							String status = object.get("status").getAsString();

							if ("success".equals(status) && code < 400) {
								return object.get("data");
							} else {
								String message = object.get("message").getAsString();
								Log
										.e(TAG, response.toString() +
												" failed with " +
												String.format(Locale.US, "message: " +
														"%s, " +
														"status: " +
														"%s, " +
														"code %d", message, status, code));
								throw new ErrorFromServer(message);
							}
						}
					}

					// JSON without the envelope is returned whole unless the HTTP code is 400 or
					// more.
					throwBackendErrorOnBadResponseCode(response, result);

					return element;
				} catch (RuntimeException e) {
					throwBackendErrorOnBadResponseCode(response, result);

					ServerResponseParseException sre =
							new ServerResponseParseException("Wasn't able to parse response: " +
									trimResponseContentForLog(result), e);
					Crashlytics.logException(sre);
					throw sre;
				}
			} finally {
				response.close();
			}
		}

		static Reader getCharStream(Response response)
				throws ErrorFromServer, IOException {
			// For 400/401 the body already read is passed in. For other error codes the helper
			// reads the body itself.
			throwBackendErrorOnBadResponseCode(response, checkExpectedAuthErrors(response));
			return response.body().charStream();
		}

		/**
		 * Throws for every code of 400 or more and uses the JSON message field when present. For
		 * example, a 500 with {"message":"busy"} gives ErrorFromServer("busy"). Unparseable bodies
		 * keep the code-and-content text. Codes below 400 return without touching the body.
		 */
		private static void throwBackendErrorOnBadResponseCode(Response response,
		                                                       String result)
				throws ErrorFromServer, IOException {
			int code = response.code();
			if (code >= 400) {
				if (result == null) {
					result = response.body().string();
				}
				String errorText = formExceptionMessage(code, result);
				try {
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(result);
					if (element.isJsonObject()) {
						JsonObject object = element.getAsJsonObject();
						if (object.has("message")) {
							errorText = object.get("message").getAsString();
						}
					}
				} catch (RuntimeException error) {
					// noop
				}
				throw new ErrorFromServer(errorText);
			}
		}

		private static String formExceptionMessage(int code, String result) {
			return "code: " + code + ", response content: " +
					trimResponseContentForLog(result);
		}

		/**
		 * Keeps at most 400 characters: a 1000-character body becomes its first 400, and a
		 * 10-character one is kept whole.
		 */
		private static String trimResponseContentForLog(String result) {
			return result.substring(0, Math.min(400, result.length()));
		}
	}

	/**
	 * The message is the error followed by the description in parentheses when one exists, for
	 * example "invalid_grant(expired)". Both parts stay available as fields.
	 */
	public static class AuthError extends ErrorFromServer {
		public final String error;
		public final String errorDescription;

		AuthError(String error, String errorDescription) {
			super(error + ((errorDescription != null) ? "(" +
					errorDescription + ")" : ""));
			this.error = error;
			this.errorDescription = errorDescription;
		}
	}

	/**
	 * A separate type so that authorizeAndReadJSON and getCharStream can pass a rejected refresh
	 * straight through.
	 */
	public static class InvalidGrantError extends AuthError {
		InvalidGrantError(String error, String errorDescription) {
			super(error, errorDescription);
		}
	}

	public static class ErrorFromServer extends Exception {
		ErrorFromServer(String error) {
			super(error);
		}

		/**
		 * The wrapping constructor is public, while the message constructor is package-private.
		 */
		public ErrorFromServer(Throwable throwable) {
			super(throwable);
		}
	}

	/**
	 * Used as a key in the constructor's common headers and visible to callers outside the class.
	 */
	public static final String HEADER_CLIENT_ID = "client-id";
}
