/*
 * Reads one saved card out of a gateway JSON object once, at construction, and keeps every field
 * unchanged after that.
 */
package com.telnono.lib.mpl.data.model;

import org.json.JSONObject;

/**
 * A saved card as the gateway lists it: its id at the gateway (pan), its masked number, whose
 * first six digits pick the bank, the text shown for it, and its expiry, null when unknown.
 */
public final class CardInfo {
	private final String pan;
	private final String number;
	private final String label;
	private final String expireMonth;
	private final String expireYear;

	public CardInfo(JSONObject card) {
		// optString gives an empty string, never null, when Pan, Number or Label is missing, so
		// callers need no null check for these three.
		pan = card.optString("Pan");
		number = card.optString("Number");
		label = card.optString("Label");
		// Passing null as the fallback is what lets a missing expiry stay null instead of becoming
		// an empty string.
		expireMonth = card.optString("ExpireMonth", null);
		expireYear = card.optString("ExpireYear", null);
	}

	public String getPan() {
		return pan;
	}

	public String getNumber() {
		return number;
	}

	public String getLabel() {
		return label;
	}

	public String getExpireMonth() {
		return expireMonth;
	}

	public String getExpireYear() {
		return expireYear;
	}
}
