/*
 * Callback delivering refNum, trackingCode, an int pan, items, a success flag and transactionCode,
 * or a cancel error code.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.TransactionItem;

import java.util.ArrayList;

public interface SubmitCallback {
	void onSubmit(String refNum, String trackingCode, int pan, ArrayList<TransactionItem> items, boolean success, int transactionCode);

	void onCancel(int errorCode);
}
