/*
 * Single-method listener receiving a CardRepository and a status code; CardToCardInitiator treats
 * zero as success.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.CardRepository;

public interface VerificationListener {
	void onVerified(CardRepository cardRepository, int statusCode);
}
