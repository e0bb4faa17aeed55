/*
 * Callback delivering pan, expDate and an int cvv2 on success, or an error code.
 */
package com.telnono.lib.mpl.callback;

public interface PaymentCallback {
	void onSuccess(String pan, String expDate, int cvv2);
	void onFailure(int errorCode);
}
