/*
 * Adds the TspEnabled flag, stored as a JSON boolean, to the shared card request body.
 */
package com.telnono.lib.mpl.data.model;

/**
 * The payment: besides the card data, whether a typed card is to be saved.
 */
public final class CardPayRequest extends CardRequest {
	public void setTspEnabled(boolean tspEnabled) {
		put("TspEnabled", tspEnabled);
	}
}
