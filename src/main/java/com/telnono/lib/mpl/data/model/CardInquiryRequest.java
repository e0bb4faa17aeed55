package com.telnono.lib.mpl.data.model;

/**
 * Inquiry of the destination card: the encrypted cards and amount, and the ids of the saved cards
 * chosen.
 */
public final class CardInquiryRequest extends GatewayRequest {
	public void setSessionToken(String sessionToken) {
		put("Token", sessionToken);
	}

	public void setEncryptedData(String encryptedData) {
		put("Data", encryptedData);
	}

	public void setSourcePan(String sourcePan) {
		put("SourcePan", sourcePan);
	}

	public void setDestPan(String destPan) {
		put("DestPan", destPan);
	}
}
