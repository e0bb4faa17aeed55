/*
 * Copies Title and Value from one Items entry of a payment answer at construction; a missing key
 * gives an empty string.
 */
package com.telnono.lib.mpl.data.model;

import org.json.JSONObject;

/**
 * One row of a receipt: its title and its value.
 */
public final class TransactionItem {
	private final String title;
	private final String value;

	public TransactionItem(JSONObject row) {
		title = row.optString("Title");
		value = row.optString("Value");
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
