/*
 * Callback giving enData, a response message and code, or an error code with a boxed payId.
 */
package com.telnono.lib.mpl.callback;

public interface OrderCallback {
	void onOrderResult(String enData, String respMessage, int code);

	void onOrderError(int errorCode, Integer payId);
}
