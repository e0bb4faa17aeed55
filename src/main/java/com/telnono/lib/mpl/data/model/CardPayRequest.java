package com.telnono.lib.mpl.data.model;

/**
 * The payment: the encrypted card and its secrets, the id of the saved source card chosen, and
 * whether a typed card is to be saved.
 */
public final class CardPayRequest extends GatewayRequest {
	public void setSessionToken(String sessionToken) {
		put("Token", sessionToken);
	}

	public void setEncryptedData(String encryptedData) {
		put("Data", encryptedData);
	}

	public void setSourcePan(String sourcePan) {
		put("SourcePan", sourcePan);
	}

	public void setTspEnabled(boolean tspEnabled) {
		put("TspEnabled", tspEnabled);
	}
}
