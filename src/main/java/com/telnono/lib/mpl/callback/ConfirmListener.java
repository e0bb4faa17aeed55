/*
 * Listener reporting a confirmed transaction with its token, amount, item list, success flag and
 * id, or only an error code.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.TransactionInfo;
import com.telnono.lib.mpl.data.model.TransactionItem;

import java.util.ArrayList;

public interface ConfirmListener {
	void onConfirm(TransactionInfo transactionInfo, String token, int amount, ArrayList<TransactionItem> items, boolean success, int transactionId);

	void onConfirmError(int errorCode);
}
