/*
 * Callback delivering transaction info with an enData string and status code, or a bare error
 * code.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.TransactionInfo;

public interface ResponseHandler {
	void onResponse(TransactionInfo transactionInfo, String enData, int statusCode);

	void onResponseCode(int errorCode);
}
