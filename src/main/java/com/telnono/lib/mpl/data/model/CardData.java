/*
 * Holds a saved card's number, the session token and the card's list row, each set on its own
 * through a setter; nothing here checks them, and index stays 0 until setIndex is called.
 */
package com.telnono.lib.mpl.data.model;

/**
 * A saved card to delete: its number, the session token, and its row in the list, which comes
 * back to the delete listener.
 */
public final class CardData {
	private String cardNumber;
	private String token;
	private int index;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
