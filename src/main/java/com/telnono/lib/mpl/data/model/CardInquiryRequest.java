/*
 * Adds the DestPan key to the shared card request body; calling it again replaces the earlier
 * value.
 */
package com.telnono.lib.mpl.data.model;

/**
 * Inquiry of the destination card: besides the card data, the id of the saved destination card
 * chosen.
 */
public final class CardInquiryRequest extends CardRequest {
	public void setDestPan(String destPan) {
		put("DestPan", destPan);
	}
}
