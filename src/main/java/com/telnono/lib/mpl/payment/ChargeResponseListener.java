/*
 * Passes the server's reply to a payment request on to a MessageCallback as its Message text and
 * Status code.
 */
package com.telnono.lib.mpl.payment;

import com.android.volley.Response;
import com.telnono.lib.mpl.callback.MessageCallback;

import org.json.JSONObject;

final class ChargeResponseListener implements Response.Listener<JSONObject> {
    private MessageCallback callback;
    private PaymentService service;

    ChargeResponseListener(final PaymentService service, final MessageCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public final void onResponse(final JSONObject jsonObject) {
        try {
            this.callback.onMessage(jsonObject.getString("Message"), jsonObject.getInt("Status"));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.callback.onMessage("خطای ناشناخته", -2);
        }
    }
}
