/*
 * Parses the payment answer at construction. Status is required, so the constructor throws when it
 * is absent or is not an int. Message and TrackingCode fall back to empty strings when missing.
 */
package com.telnono.lib.mpl.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The gateway's answer to a payment: its status (0 when paid), message, tracking code and the
 * rows of the receipt.
 */
public final class PayResult {
	private final int status;
	private final String message;
	private final String trackingCode;
	private final ArrayList<TransactionItem> items = new ArrayList<>();

	public PayResult(JSONObject result) throws JSONException {
		status = result.getInt("Status");
		message = result.optString("Message");
		trackingCode = result.optString("TrackingCode");
		JSONArray rows = result.optJSONArray("Items");
		// The null test inside the loop condition lets an answer without Items give an empty list
		// instead of throwing.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			items.add(new TransactionItem(rows.getJSONObject(i)));
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getTrackingCode() {
		return trackingCode;
	}

	public ArrayList<TransactionItem> getItems() {
		return items;
	}
}
