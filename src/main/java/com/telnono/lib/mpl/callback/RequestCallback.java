/*
 * Callback delivering transaction info, a token and an amount, or only an error code.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.TransactionInfo;

public interface RequestCallback {
	void onRequest(TransactionInfo transactionInfo, String token, int amount);

	void onRequestError(int errorCode);
}
