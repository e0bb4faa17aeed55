/*
 * Callback reporting paymentId, refNum and status for a payment, plus bare status changes.
 */
package com.telnono.lib.mpl.callback;

public interface PaymentStatusCallback {
	void onPaymentResult(String paymentId, String refNum, int status);

	void onStatusChanged(int newStatus);
}
