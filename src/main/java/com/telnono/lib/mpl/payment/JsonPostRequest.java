/*
 * Volley POST request carrying a JSON object body sent as application/json. PaymentService sends
 * the card token submission through it, with no added headers, unlike AppVersionJsonRequest.
 */
package com.telnono.lib.mpl.payment;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

final class JsonPostRequest extends JsonObjectRequest {
    private PaymentService owner;

    JsonPostRequest(final PaymentService owner, final String url, final JSONObject jsonObject, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonObject, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
