/*
 * Reads the inquiry answer's top-level fields once, at construction; PaymentManager builds it only
 * when Status is 0, from the whole response and not from a Data object. A missing field becomes an
 * empty string through optString.
 */
package com.telnono.lib.mpl.data.model;

import org.json.JSONObject;

/**
 * The gateway's answer to an inquiry: the destination card, its bank and holder, and the amount.
 */
public final class InquiryResult {
	private final String destPan;
	private final String destBank;
	private final String destName;
	private final String amount;

	public InquiryResult(JSONObject result) {
		destPan = result.optString("DestPan");
		destBank = result.optString("DestBank");
		destName = result.optString("DestName");
		amount = result.optString("Amount");
	}

	public String getDestPan() {
		return destPan;
	}

	public String getDestBank() {
		return destBank;
	}

	public String getDestName() {
		return destName;
	}

	public String getAmount() {
		return amount;
	}
}
