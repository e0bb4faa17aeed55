/*
 * Single-method listener delivering a PayResult together with an integer code.
 */
package com.telnono.lib.mpl.callback;

import com.telnono.lib.mpl.data.model.PayResult;

public interface ReceiptListener {
	void onReceipt(PayResult payResult, int code);
}
