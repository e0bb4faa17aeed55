/*
 * Turns the server's reply to a card token submission into a state notification for
 * PaymentService's listeners.
 */
package com.telnono.lib.mpl.payment;

import com.android.volley.Response;
import com.telnono.lib.mpl.data.model.CardData;

import org.json.JSONObject;

final class TokenResponseListener implements Response.Listener<JSONObject> {
    private CardData cardData;
    private PaymentService service;

    TokenResponseListener(final PaymentService service, final CardData cardData) {
        this.service = service;
        this.cardData = cardData;
    }

    public final void onResponse(final JSONObject response) {
        try {
            // Status 0 reports the card's index as the new state. Any other status, or a reply
            // without an integer Status, reports -1, the same value used for network errors.
            if (response.getInt("Status") == 0) {
                this.service.notifyListeners(this.cardData.getIndex(), false);
            }
            else {
                this.service.notifyListeners(-1, false);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.service.notifyListeners(-1, false);
        }
    }
}
