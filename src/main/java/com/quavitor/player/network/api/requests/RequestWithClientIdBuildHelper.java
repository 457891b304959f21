/*
 * Supplies the client-id header, whose value depends on the flavor name resource. The header is
 * either added to an OkHttp request builder or exposed through a map that computes the value
 * whenever it is looked up.
 */
package com.quavitor.player.network.api.requests;

import com.quavitor.player.App;
import com.quavitor.player.R;

import java.util.HashMap;

import okhttp3.Request;

public class RequestWithClientIdBuildHelper {

	private static String clientIDHeaderName = "client-id";

	private static String getClientIDHeaderValue() {
		String clientIdValue = "shottrackerandroid";
		if (App.getInstance().getString(R.string.terminal23_flavor_name).equals("QuaviTor")) {
			clientIdValue = "t23playerandroid";
		}
		return clientIdValue;
	}

	static void setClientID(Request.Builder requestBuilder) {
		requestBuilder.addHeader(
				clientIDHeaderName,
				getClientIDHeaderValue()
		);
	}

	/**
	 * Only get is overridden, so size, containsKey and iteration see just the entries that were
	 * explicitly put into the map.
	 */
	public static HashMap<String, String> getAppHeadersWrapper() {
		return new HashMap<String, String>() {
			@Override
			public String get(Object key) {
				if (clientIDHeaderName.equals(key)) {
					return getClientIDHeaderValue();
				}
				return super.get(key);
			}
		};
	}
}
