/*
 * Callback pair: an action on a transaction with a code, then a result code and boxed order id.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.TransactionInfo;

public interface ActionCallback {
	void onAction(TransactionInfo transactionInfo, int code);

	void onActionResult(final int code, final Integer orderId);
}
