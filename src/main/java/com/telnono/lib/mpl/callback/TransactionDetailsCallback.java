/*
 * Callback delivering transaction info with its id and status, an item list, a success flag and a
 * code, or only an error code.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.TransactionInfo;
import com.telnono.lib.mpl.data.model.TransactionItem;

import java.util.ArrayList;

public interface TransactionDetailsCallback {
	void onTransactionDetails(TransactionInfo transactionInfo, String transactionId, int status, ArrayList<TransactionItem> items, boolean success, int code);

	void onDetailsError(int errorCode);
}
