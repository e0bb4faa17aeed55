/*
 * Each request builds its JSON body through put, and toJson returns that same object, so later
 * setter calls still change it.
 */
package com.telnono.lib.mpl.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a request to the gateway, filled by the setters of each request.
 */
public abstract class GatewayRequest {
	private final JSONObject body = new JSONObject();

	protected final void put(String key, Object value) {
		try {
			body.put(key, value);
		} catch (JSONException e) {
			// A value that org.json rejects, such as a non-finite double, is only printed here,
			// and the key keeps its earlier state.
			e.printStackTrace();
		}
	}

	public final JSONObject toJson() {
		return body;
	}
}
