/*
 * Callback delivering a transaction id, merchant id and amount, or only an error code.
 */
package com.telnono.lib.mpl.callback;

public interface PaymentActionCallback {
	void onPayment(String transactionId, String merchantId, int amount);

	void onPaymentError(int errorCode);
}
