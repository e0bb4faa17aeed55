/*
 * Callback delivering transaction info, an enData string, a status code, an item list, a success
 * flag and an order id, or only an error code.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.TransactionInfo;
import com.telnono.lib.mpl.data.model.TransactionItem;

import java.util.ArrayList;

public interface ResponseCallback {
	void onTransactionResult(TransactionInfo transactionInfo, String enData, int statusCode, ArrayList<TransactionItem> arrayList, boolean success, int orderId);

	void onErrorCode(int errorCode);
}
