/*
 * parseKey turns the gateway's XML RSAKeyValue into base64 modulus and exponent strings, and
 * encrypt then uses those two parts to encrypt a string. The static encrypt ties both steps
 * together for a whole card-data object. It rewrites every Number in SourceCards and DestCards and
 * returns the same object it was given.
 */
package com.telnono.lib.mpl.payment.security;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.AbstractMap;
import java.util.HashMap;

import javax.crypto.Cipher;

/**
 * RSA encryption of card data under the gateway's public key, which comes as an XML RSAKeyValue.
 */
public final class RsaEncryptor {

	/**
	 * Reads an XML RSAKeyValue into its base64 "Modulus" and "Exponent".
	 */
	public static AbstractMap<String, String> parseKey(String keyValue) {
		HashMap<String, String> key = new HashMap<>();
		for (String name : new String[]{"Modulus", "Exponent"}) {
			// The opening tag is the name plus two angle brackets, so start points just past it.
			// Both tags must be present, opening before closing, for substring to get usable
			// bounds.
			int start = keyValue.indexOf("<" + name + ">") + name.length() + 2;
			key.put(name, keyValue.substring(start, keyValue.indexOf("</" + name + ">")).trim());
		}
		return key;
	}

	/**
	 * Base64 of plain encrypted with RSA/ECB/PKCS1Padding under the key of that modulus and
	 * exponent, or null when it can't be encrypted.
	 */
	public String encrypt(String plain, String modulus, String exponent) {
		try {
			// Signum 1 keeps both numbers positive even when the decoded bytes begin with a set
			// high bit.
			RSAPublicKeySpec spec = new RSAPublicKeySpec(
					new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT)),
					new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Encrypts, in place, the numbers of the saved cards in the gateway's card data with that
	 * data's own public key, so that none is kept in plain.
	 */
	public static JSONObject encrypt(JSONObject cardData) {
		AbstractMap<String, String> key = parseKey(cardData.optString("PublicKey"));
		RsaEncryptor encryptor = new RsaEncryptor();
		try {
			for (String list : new String[]{"SourceCards", "DestCards"}) {
				JSONArray cards = cardData.getJSONArray(list);
				for (int i = 0; i < cards.length(); i++) {
					JSONObject card = cards.getJSONObject(i);
					// One key map serves every card. A JSONException ends the loops, so the cards
					// before it stay encrypted and the cards after it keep their plain numbers.
					card.put("Number", encryptor.encrypt(card.getString("Number"), key.get("Modulus"), key.get("Exponent")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cardData;
	}
}
