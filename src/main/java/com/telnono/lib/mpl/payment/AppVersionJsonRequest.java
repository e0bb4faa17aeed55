/*
 * Volley POST request that sends a JSON object body and replaces the request headers with a single
 * appVersion header. PaymentService uses it for the payment (charge) request, and the reply goes
 * to the listeners passed in.
 */
package com.telnono.lib.mpl.payment;

import androidx.collection.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

final class AppVersionJsonRequest extends JsonObjectRequest {
    private PaymentService owner;

    AppVersionJsonRequest(final PaymentService owner, final String url, final JSONObject jsonObject, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonObject, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // The returned map holds only the appVersion header, so no other custom headers go out
        // with this request.
        final ArrayMap<String, String> arrayMap = new ArrayMap<String, String>();
        arrayMap.put("appVersion", "1.7");
        return arrayMap;
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
