/*
 * Parses the start answer's Data object once, in the constructor, into two card lists and three
 * maps keyed by prefix. The public key and nonce are not parsed; they are read from the kept raw
 * object on each call. The lists and maps are handed out as the live objects, so the remove
 * methods and any caller edits change what every holder sees.
 */
package com.telnono.lib.mpl.data.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The gateway's answer to the start request: the user's saved cards, the card prefixes it serves
 * with their amount limits, its public key and the nonce of this session.
 */
public final class CardRepository {
	private final JSONObject cardData;
	private final List<CardInfo> sourceCards;
	private final List<CardInfo> destCards;
	private final HashMap<String, Boolean> binCodes = new HashMap<>();
	private final HashMap<String, Integer> minAmounts = new HashMap<>();
	private final HashMap<String, Integer> maxAmounts = new HashMap<>();

	public CardRepository(JSONObject data) throws JSONException {
		cardData = data;
		// getJSONArray throws when SourceCards, DestCards or BinCodes is missing or is not an
		// array, so the constructor fails as a whole and never yields a partial repository.
		sourceCards = cards(data.getJSONArray("SourceCards"));
		destCards = cards(data.getJSONArray("DestCards"));
		JSONArray bins = data.getJSONArray("BinCodes");
		for (int i = 0; i < bins.length(); i++) {
			JSONObject bin = bins.getJSONObject(i);
			String prefix = bin.getString("Prefix");
			// A prefix repeated in BinCodes overwrites its earlier limits, so the last entry wins;
			// binCodes only ever holds true and serves as a set of known prefixes.
			binCodes.put(prefix, true);
			minAmounts.put(prefix, bin.getInt("MinAmount"));
			maxAmounts.put(prefix, bin.getInt("MaxAmount"));
		}
	}

	private static List<CardInfo> cards(JSONArray array) throws JSONException {
		List<CardInfo> cards = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			cards.add(new CardInfo(array.getJSONObject(i)));
		}
		return cards;
	}

	/** The gateway's data as it came, whose card numbers RsaEncryptor encrypts in place. */
	public JSONObject getCardData() {
		return cardData;
	}

	public List<CardInfo> getSourceCards() {
		return sourceCards;
	}

	public List<CardInfo> getDestCards() {
		return destCards;
	}

	public void removeSourceCard(int index) {
		// This removes from the parsed list only: the SourceCards array inside cardData still
		// holds the card, and an index out of range throws.
		sourceCards.remove(index);
	}

	public void removeDestCard(int index) {
		destCards.remove(index);
	}

	public HashMap<String, Boolean> getBinCodes() {
		return binCodes;
	}

	public HashMap<String, Integer> getMinAmounts() {
		return minAmounts;
	}

	public HashMap<String, Integer> getMaxAmounts() {
		return maxAmounts;
	}

	/** The RSA key as an XML RSAKeyValue. */
	public String getPublicKey() {
		return cardData.optString("PublicKey");
	}

	public String getNonce() {
		return cardData.optString("Nonce");
	}
}
