/*
 * Sets the keys that inquiry and payment bodies share, Token, Data and SourcePan; each setter
 * writes straight into the body that toJson returns, replacing any earlier value.
 */
package com.telnono.lib.mpl.data.model;

/**
 * What the inquiry and the payment both send: the session token, the encrypted card data, and
 * the id of the saved source card chosen.
 */
public abstract class CardRequest extends GatewayRequest {
	public void setSessionToken(String sessionToken) {
		put("Token", sessionToken);
	}

	public void setEncryptedData(String encryptedData) {
		put("Data", encryptedData);
	}

	public void setSourcePan(String sourcePan) {
		put("SourcePan", sourcePan);
	}
}
